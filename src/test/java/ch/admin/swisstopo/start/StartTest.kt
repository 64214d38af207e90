/*
 * Follows a first start from the launcher intent. MainActivity finishes at once and starts
 * OnboardingActivity. The continue button is clicked until the legal page appears; analytics
 * consent is ticked there, and one more click ends onboarding. That stores both preferences and
 * starts MainActivity with CLEAR_TASK. The main screen built from that intent must stay open with
 * the map and the home sheet. The gate only works while the preferences show no finished
 * onboarding.
 */
package ch.admin.swisstopo.start

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import app.map.MapFragment
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.onboarding.LegalFragment
import ch.admin.swisstopo.onboarding.OnboardingActivity
import home.HomeBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** S1 and S2: the launcher on a first start goes through onboarding and consent to the map with its home sheet. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartGoesThroughOnboardingAndConsentToTheMap() {
        val app = RuntimeEnvironment.getApplication()
        // Comes from the manifest's launcher entry, so this checks which activity the launcher
        // opens.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        // The onboarding gate: without a finished onboarding the launcher hands on and finishes.
        val first = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Checked right after setup, with no looper idle: the gate finishes the activity during
        // its creation.
        assertTrue(first.isFinishing)
        val toOnboarding = shadowOf(first).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, toOnboarding.component!!.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, toOnboarding).setup().get()
        val next = onboarding.requireViewById<Button>(R.id.onboarding_continue_button)
        var steps = 0
        // Clicks at most 10 times; if no LegalFragment appears by then, single() below throws.
        while (onboarding.supportFragmentManager.fragments.none { it is LegalFragment } && steps++ < 10) {
            next.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val legal = onboarding.supportFragmentManager.fragments.filterIsInstance<LegalFragment>().single()
        // Consent to analytics, then finish.
        legal.requireView().requireViewById<CheckBox>(R.id.analytics_checkbox).performClick()
        // The same continue button on the legal page ends the onboarding.
        next.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val prefs = AppPreferences.get(app)
        assertTrue(prefs.isOnboardingFinished())
        assertEquals(true, prefs.getAnalyticsEnabled())
        val toMain = shadowOf(onboarding).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // CLEAR_TASK removes onboarding from the task, so going back from the map does not return
        // to it.
        assertTrue(toMain.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // The main screen: the map and the home sheet.
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.isFinishing)
        // Both containers must hold their fragments once the looper has run: the map and the home
        // sheet.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.map_container) is MapFragment)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is HomeBottomSheetFragment)
    }
}
