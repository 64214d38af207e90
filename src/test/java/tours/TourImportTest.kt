package tours

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import favorites.FavoriteListBottomSheetFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** T4 (and T2, S3): a GPX file opened with the app shows the tour in the tour detail sheet; one with waypoints only is offered as favourites. */
@RunWith(RobolectricTestRunner::class)
class TourImportTest {

    @Test
    fun openedGpxFileShowsTheTourDetailAndAWaypointFileTheFavouritesImport() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        val gpx = File(app.cacheDir, "aare.gpx").apply {
            writeText(
                """<?xml version="1.0" encoding="UTF-8"?>
                <gpx version="1.1" creator="test" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Aare</name><trkseg>
                <trkpt lat="46.9481" lon="7.4474"><ele>540</ele></trkpt>
                <trkpt lat="46.9550" lon="7.4550"><ele>560</ele></trkpt>
                <trkpt lat="46.9600" lon="7.4650"><ele>580</ele></trkpt>
                </trkseg></trk></gpx>"""
            )
        }
        fun open(file: File): MainActivity {
            val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, MainActivity::class.java)
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return main
        }
        assertTrue(open(gpx).supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is TourDetailBottomSheetFragment)

        // Waypoints alone make no tour: the file is offered as a favourites import.
        val places = File(app.cacheDir, "places.gpx").apply {
            writeText("""<gpx version="1.1" creator="test" xmlns="http://www.topografix.com/GPX/1/1">
                <wpt lat="46.9481" lon="7.4474"><name>Zytglogge</name></wpt><wpt lat="46.9466" lon="7.4443"><name>Bundeshaus</name></wpt></gpx>""")
        }
        assertTrue(open(places).supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is FavoriteListBottomSheetFragment)
    }
}
