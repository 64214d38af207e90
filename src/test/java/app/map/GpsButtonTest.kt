/*
 * Opens MainActivity with onboarding marked done, taps the GPS button, and checks that the
 * activity's last permission request includes fine location. The main looper is drained after
 * setup and again after the click, so that posted work has run before the request is read.
 */
package app.map

import android.Manifest
import android.os.Looper
import android.view.View
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** M1: the GPS button on the map asks for the location permission first. */
@RunWith(RobolectricTestRunner::class)
class GpsButtonTest {

    @Test
    fun gpsButtonAsksForTheLocationPermission() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        main.requireViewById<View>(R.id.main_button_gps).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records the most recent permission request. Only its permission list is
        // checked, not its request code.
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
    }
}
