package ch.admin.swisstopo.links

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.location2.LocationDetailBottomSheetFragment
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** S3: a place link opens the main screen with the place's detail sheet; a malformed link opens the map alone. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {

    private fun open(link: String): MainActivity {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun placeLinkOpensTheDetailSheetAndAMalformedOneOnlyTheMap() {
        val main = open("swisstopo://poi?lat=46.95108&lon=7.43863")
        assertFalse(main.isFinishing)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is LocationDetailBottomSheetFragment)

        val malformed = open("swisstopo://poi?lat=46,95&lon=7.4")
        assertFalse(malformed.isFinishing)
        assertFalse(malformed.supportFragmentManager.fragments.any { it is LocationDetailBottomSheetFragment })
    }
}
