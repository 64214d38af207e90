package ch.admin.swisstopo.augmentedreality

import android.os.Looper
import android.view.View
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.augmentedreality.onboarding.ArOnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A2: the AR and 3D buttons first open the AR onboarding. */
@RunWith(RobolectricTestRunner::class)
class ArGateTest {

    @Test
    fun arAndMap3dButtonsOpenTheOnboardingFirst() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // This host has no AR: the AR and 3D buttons stay hidden.
        assertEquals(View.GONE, main.requireViewById<View>(R.id.main_ar_button_group).visibility)

        main.requireViewById<View>(R.id.main_button_ar).performClick()
        assertEquals(ArOnboardingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.requireViewById<View>(R.id.main_button_3d_map).performClick()
        assertEquals(ArOnboardingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
