/*
 * Runs the map-error report flow end to end: a deep link opens MainActivity on a place, whose
 * sheet leads through the revision location sheet to the report form, which is filled in and sent.
 * The outcome is read from the latest toast. Before each click, the test waits until the next
 * fragment is in the fragment manager with a view, because requireView on a fragment without a
 * view throws.
 */
package app.revision

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import app.location2.LocationDetailBottomSheetFragment
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import revisions.report.ReportRevisionFragment
import start.Screens.idle
import start.Screens.waitFor
import java.time.Duration

/** T9: "report a map error" on a place's sheet: location sheet, report form with text and e-mail, sent to the feedback server. */
@RunWith(RobolectricTestRunner::class)
class RevisionReportTest {

    @Test
    fun reportFromAPlaceIsSentToTheServer() {
        // An animator duration scale of 0 makes sheet animations end at once, so sheets reach
        // their final state without waiting out real animation time.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val app = RuntimeEnvironment.getApplication()
        // Stored before the activity is built, so it is already in place when that launch reads
        // it.
        AppPreferences.get(app).setOnboardingFinished()
        // The query carries a WGS84 latitude and longitude. setClass makes the intent explicit, so
        // buildActivity starts MainActivity with this data.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("swisstopo://poi?lat=46.95108&lon=7.43863")).setClass(app, MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val fm = main.supportFragmentManager
        // The place sheet only appears once the deep link has been handled, so the test polls for
        // it rather than reading fm.fragments straight away.
        waitFor("place sheet") { fm.fragments.any { it is LocationDetailBottomSheetFragment } }
        val place = fm.fragments.first { it is LocationDetailBottomSheetFragment }
        // The content group's visibility marks the loaded place, so the report button is only
        // clicked on a filled-in sheet.
        waitFor("place loaded") { place.view?.findViewById<View>(R.id.ort_detail_content_group)?.visibility == View.VISIBLE }
        // The button takes one tap per 500 ms since boot; the host's clock starts at 100 ms, a phone's long before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        place.requireView().requireViewById<View>(R.id.location_report_revision_button).performClick()
        // The test checks for a non-null view as well as the fragment's presence, because the next
        // lines call requireView.
        waitFor("revision location sheet") { fm.fragments.any { it is RevisionLocationFragment && it.view != null } }
        val location = fm.fragments.first { it is RevisionLocationFragment }
        location.requireView().requireViewById<View>(R.id.revision_location_create_report).performClick()
        waitFor("report form") { fm.fragments.any { it is ReportRevisionFragment && it.view != null } }
        val form = fm.fragments.first { it is ReportRevisionFragment }.requireView()

        form.requireViewById<EditText>(R.id.revision_report_description).setText("The path along the river is missing.")
        form.requireViewById<EditText>(R.id.revision_report_email).setText("walker@example.com")
        // Runs pending main-looper work so anything that reacts to the typed text is applied
        // before the send button's enabled state is read.
        idle()
        val send = form.requireViewById<View>(R.id.revision_report_send)
        assertTrue(send.isEnabled)
        send.performClick()
        // The stand-in server answers success only for a report carrying its text, permalink and KML.
        val sent = app.getString(R.string.revision_report_sent)
        // Stops on either the success or the failure toast, so a failed send shows up at once in
        // the assertion below with the failure text, instead of as a timeout.
        waitFor("report sent") { ShadowToast.getTextOfLatestToast() == sent || ShadowToast.getTextOfLatestToast() == app.getString(R.string.revision_report_failed) }
        assertEquals(sent, ShadowToast.getTextOfLatestToast())
    }
}
