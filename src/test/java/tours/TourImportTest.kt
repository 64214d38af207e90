package tours

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import app.storage.AppPreferences
import app.storage.TourDatabaseRepository
import app.util2.UnitFormatter
import androidx.core.view.isVisible
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourSortOrder
import ch.admin.swisstopo.app.shared.database.TourSortType
import ch.admin.swisstopo.app.shared.database.TourSorting
import ch.admin.swisstopo.app.shared.database.TourType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import favorites.FavoriteListBottomSheetFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.Screens.tapOnScreen
import start.Screens.layout
import start.Screens.sheet
import start.Screens.texts
import start.Screens.waitFor
import java.io.File

/** T4 and T2 (S3): a GPX file opened with the app shows the tour in the tour detail sheet; its type sheet gives it a new type; one with waypoints only is offered as favourites. */
@RunWith(RobolectricTestRunner::class)
class TourImportTest {

    @Test
    fun openedGpxFileShowsTheTourDetailAndTakesANewType() {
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
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx)).setClass(app, MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val repository = TourDatabaseRepository.getInstance(app)
        val tours = { runBlocking { repository.getTours(TourSorting(TourSortOrder.ASCENDING, TourSortType.ALPHABETIC)) } }
        val statistics = { (sheet(main) as? TourDetailBottomSheetFragment)?.view?.findViewById<View>(R.id.tour_detail_statistics)?.let { texts(it) } }
        // Ascent and descent as heights, the speed as a multiple of the hiking speed.
        waitFor("tour detail") { statistics()?.containsAll(listOf(UnitFormatter.formatLength(app, 40.0, true), "1.0 x")) == true }
        val tourId = tours().single().id

        // The type sheet has a row of each type; bicycle keeps the tour's points and times it at a cyclist's speed.
        tapOnScreen(main, sheet(main)!!.requireView().requireViewById(R.id.tour_detail_type_button))
        // Its header gives ascent as a height too; each row's slider lies below its icon and name.
        waitFor("type sheet") { (sheet(main) as? TourTypeBottomSheetFragment)?.view?.findViewById<TextView>(R.id.tour_detail_up)?.text?.toString() == UnitFormatter.formatLength(app, 40.0, true) }
        val type = sheet(main)!!.requireView()
        layout(main.window.decorView)
        val hiking = type.requireViewById<View>(R.id.tour_type_hiking)
        assertTrue(hiking.requireViewById<View>(R.id.tour_type_slider).top >= hiking.requireViewById<View>(R.id.tour_type_name).bottom)
        assertTrue(texts(type.requireViewById(R.id.tour_type_ski_touring)).contains(app.getString(R.string.tour_type_label_skitour)))
        assertTrue(texts(type.requireViewById(R.id.tour_type_snowshoe)).contains(app.getString(R.string.tour_type_label_snowshoe)))
        // The slider shows its slow and fast ends; "Own colour" has its swatches beside it, each whole (the row scrolls), even 400 dp wide.
        assertTrue(listOf(R.id.tour_type_slider_start_icon, R.id.tour_type_slider_end_icon).all { hiking.requireViewById<ImageView>(it).drawable != null })
        waitFor("colour state shown") { type.requireViewById<CompoundButton>(R.id.tour_color_global_radio_button).isChecked }
        // Tapped at once: the states that the choice sends back must not undo it.
        type.requireViewById<View>(R.id.tour_color_specific_radio_button).performClick()
        val picker = type.requireViewById<ViewGroup>(R.id.color_picker)
        waitFor("own colours") { picker.isVisible && picker.childCount > 1 }
        main.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 400, 1920) }
        assertTrue(picker.width >= picker.childCount * picker.getChildAt(0).width && picker.getChildAt(0).width > 0)
        type.requireViewById<View>(R.id.tour_type_bicycle).performClick()
        waitFor("bicycle tour stored") { runBlocking { repository.getTour(tourId) }!!.type == TourType.BICYCLE }
        val bike = runBlocking { repository.getTour(tourId) }!!
        assertEquals(3, bike.route!!.points.size)
        // 100 m of ascent count as 1 km, at 18 km/h.
        assertEquals((bike.distance / 1000 + bike.elevationGain / 100) / 18 * 3600, bike.duration, 1.0)

        // Back in the detail: the same tour with its new time, no second copy of the file.
        main.onBackPressedDispatcher.onBackPressed()
        waitFor("detail of the bicycle tour") { statistics()?.contains(UnitFormatter.formatDuration(app, bike.duration)) == true }
        assertEquals(1, tours().size)
    }

    @Test
    fun aWaypointFileIsOfferedAsFavourites() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        // Waypoints alone make no tour: the file is offered as a favourites import.
        val places = File(app.cacheDir, "places.gpx").apply {
            writeText("""<gpx version="1.1" creator="test" xmlns="http://www.topografix.com/GPX/1/1">
                <wpt lat="46.9481" lon="7.4474"><name>Zytglogge</name></wpt><wpt lat="46.9466" lon="7.4443"><name>Bundeshaus</name></wpt></gpx>""")
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(places)).setClass(app, MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor("favourites import") { sheet(main) is FavoriteListBottomSheetFragment }
    }
}
