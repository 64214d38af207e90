/*
 * Opens MainActivity from VIEW intents carrying three links and checks which bottom sheet the main
 * screen then shows. Every link goes through open, which marks onboarding as done first. For the
 * partner link, the test first uploads a small GPX track to the sharing API over the network. It
 * reads the returned key, builds an app link from it and waits for the tour detail sheet to show
 * the uploaded track's name.
 */
package ch.admin.swisstopo.links

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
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
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import start.Screens.sheet
import start.Screens.waitFor
import tours.TourDetailBottomSheetFragment

/** S3: a place link opens the main screen with the place's detail sheet, a partner link the shared tour; a malformed link opens the map alone. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {

    /**
     * Marks onboarding as finished before the activity is built, so the main screen stays open; in
     * StartTest a launch without it finishes at once and moves to onboarding.
     */
    private fun open(link: String): MainActivity {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs the work that setup posted to the main looper, such as fragment transactions,
        // before the caller checks the sheet container.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun placeAndPartnerLinksOpenTheirSheetsAndAMalformedOneOnlyTheMap() {
        // A place link with dot decimals, which must open the place's detail sheet.
        val main = open("swisstopo://poi?lat=46.95108&lon=7.43863")
        assertFalse(main.isFinishing)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is LocationDetailBottomSheetFragment)

        // A comma as the decimal separator makes the coordinates unreadable: the activity must
        // stay open and show no detail sheet.
        val malformed = open("swisstopo://poi?lat=46,95&lon=7.4")
        assertFalse(malformed.isFinishing)
        assertFalse(malformed.supportFragmentManager.fragments.any { it is LocationDetailBottomSheetFragment })

        // A partner link: the tours API gives the partner's link template, the sharing API the tour.
        val upload = Request.Builder().url("https://app-prod-ws.tours.example/v1/sharing/upload").post(
            """<gpx version="1.1" creator="t" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Partner tour</name><trkseg>
            <trkpt lat="46.95" lon="7.44"/><trkpt lat="46.96" lon="7.45"/></trkseg></trk></gpx>""".toRequestBody()).build()
        // Makes a blocking call and takes the first JSON "key" string made of word characters; use
        // closes the response, and the !! checks fail the test if there is no body or no key.
        val key = OkHttpClient().newCall(upload).execute().use { Regex("\"key\"\\s*:\\s*\"(\\w+)\"").find(it.body!!.string())!!.groupValues[1] }
        // Builds the partner link from the app link host, the "/i/2/" path and the uploaded key.
        val partner = open("https://${main.getString(R.string.applink_host)}/i/2/$key")
        // Polls until the tour detail title holds the track name from the uploaded GPX.
        waitFor("the partner's tour") { (sheet(partner) as? TourDetailBottomSheetFragment)?.view?.findViewById<EditText>(R.id.tour_detail_title)?.text?.toString() == "Partner tour" }
    }
}
