/*
 * Finishes onboarding, opens MainActivity and clicks the AR and 3D buttons even though they are
 * hidden. Both clicks must start ArOnboardingActivity. It then builds that activity from the
 * captured intent and checks its layout positions.
 */
package ch.admin.swisstopo.augmentedreality

import android.os.Looper
import android.view.View
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.augmentedreality.onboarding.ArOnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Screens.layout

/** A2: the AR and 3D buttons first open the AR onboarding. */
@RunWith(RobolectricTestRunner::class)
class ArGateTest {

    @Test
    fun arAndMap3dButtonsOpenTheOnboardingFirst() {
        // Without this, the app onboarding would come first instead of the main screen.
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // This host has no AR: the AR and 3D buttons stay hidden.
        assertEquals(View.GONE, main.requireViewById<View>(R.id.main_ar_button_group).visibility)

        // performClick runs the listener even though the group is GONE.
        main.requireViewById<View>(R.id.main_button_ar).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so each click is checked on
        // its own intent.
        assertEquals(ArOnboardingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.requireViewById<View>(R.id.main_button_3d_map).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ArOnboardingActivity::class.java.name, intent.component!!.className)

        // The onboarding's continue button sits below its pages, not over their title.
        val onboarding = Robolectric.buildActivity(ArOnboardingActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // This forces measure and layout, so that locations and heights are real values and not
        // zero.
        layout(onboarding.window.decorView)
        // Returns the view's top edge in window coordinates.
        val top = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        val pages = onboarding.requireViewById<View>(R.id.ar_onboarding_viewpager)
        assertTrue(top(onboarding.requireViewById(R.id.ar_onboarding_continue_button)) >= top(pages) + pages.height)
    }
}
