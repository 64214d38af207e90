/*
 * Starts the main activity with onboarding marked finished and drives the home sheet's search
 * field through setText. It then polls the main looper until the results list, a sheet or a view
 * changes. The tests cover remote results for a place name, and a stored tour opened both from the
 * home tour list and from the search results. They also check that the category and clear buttons
 * draw distinct non-empty icons, rendered by pixels, and how typed coordinates are read.
 */
package home

import android.os.Looper
import android.provider.Settings
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlinx.coroutines.runBlocking
import start.Screens.await
import start.Screens.layout
import start.Screens.sheet
import start.Screens.texts
import start.Screens.waitFor
import tours.TourDetailBottomSheetFragment

/** S4: typing in the home sheet's search field lists the search API's places, a stored tour and a typed point; the home sheet's tour row opens the tour. */
// Native graphics draw the buttons' shapes.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {

    @Test
    fun typingAPlaceNameListsResultsFromTheSearchApi() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val input = main.requireViewById<EditText>(R.id.home_search_input)
        input.requestFocus()
        // setText fires the field's text watchers, the same path that typing takes.
        input.setText("Bern")
        val results = main.requireViewById<RecyclerView>(R.id.home_search_results)
        // Up to 100 passes 100 ms apart, about 10 s in all; each pass runs queued main-looper work
        // so that results posted from another thread reach the adapter.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((results.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(100)
        }
        // A null adapter counts as zero rows, so this fails if nothing arrived within the polls.
        assertTrue((results.adapter?.itemCount ?: 0) > 0)
    }

    @Test
    fun aStoredTourOpensFromTheHomeListAndFromTheSearch() {
        val app = RuntimeEnvironment.getApplication()
        // Zero animator scale, so sheet transitions finish at once and the sheet checks below see
        // the final fragment.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        AppPreferences.get(app).setOnboardingFinished()
        runBlocking {
            // A GPX track named "Gurten loop" with two points is imported before the activity
            // starts, so the home sheet lists it.
            TourDatabaseRepository.getInstance(app).importTour(
                """<gpx version="1.1" creator="t" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Gurten loop</name><trkseg>
                <trkpt lat="46.919" lon="7.440"/><trkpt lat="46.925" lon="7.445"/></trkseg></trk></gpx>""", ExportFormat.GPX)
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // Requires exactly one item, the imported tour, before its row is clicked.
        val homeList = await("the home sheet's tour row") {
            (sheet(main) as? HomeBottomSheetFragment)?.view?.findViewById<RecyclerView>(R.id.home_tours_list)?.takeIf { it.adapter?.itemCount == 1 }
        }
        // Layout creates the view holder for position 0; the !! fails if it is still missing.
        layout(homeList)
        homeList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("tour detail from the home list") { sheet(main) is TourDetailBottomSheetFragment }

        // Back leaves the tour detail; the home sheet's view must exist again before its search
        // field is used.
        main.onBackPressedDispatcher.onBackPressed()
        waitFor("home sheet again") { (sheet(main) as? HomeBottomSheetFragment)?.view != null }
        val input = main.requireViewById<EditText>(R.id.home_search_input)
        input.requestFocus()
        input.setText("Gurten")
        val results = main.requireViewById<RecyclerView>(R.id.home_search_results)
        // Laid out on every attempt because results arrive asynchronously and only laid-out
        // children can be searched for the tour's title.
        val row = await("the tour among the search results") {
            layout(results)
            (0 until results.childCount).map { results.getChildAt(it) }.firstOrNull { "Gurten loop" in texts(it) }
        }
        row.performClick()
        waitFor("tour detail from the search") { sheet(main) is TourDetailBottomSheetFragment }
    }

    /** Draws [d] at 24 x 24 px: its pixels. */
    private fun pixels(d: Drawable): List<Int> {
        // 24 x 24 gives 576 pixels; ARGB_8888 packs each pixel as one Int.
        val b = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
        d.setBounds(0, 0, 24, 24)
        d.draw(Canvas(b))
        // Arguments: offset 0, stride 24 and the full 24 x 24 area, so the IntArray of 576 is
        // filled row by row.
        return IntArray(576).also { b.getPixels(it, 0, 24, 0, 0, 24, 24) }.toList()
    }

    @Test
    fun categoryButtonsMoreAndClearShowShapesOfTheirOwn() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val input = main.requireViewById<EditText>(R.id.home_search_input)
        input.requestFocus()
        // The five categories and "more": six different shapes, each drawn.
        val buttons = await("category buttons") { main.findViewById<ViewGroup>(R.id.poi_categories_container)?.takeIf { it.childCount == 6 } }
        val drawn = (0 until 6).map { pixels((buttons.getChildAt(it) as ImageButton).drawable) }
        // A set size of 6 means no two buttons render identical pixels; a non-zero pixel means
        // each drew something, since 0 is fully transparent.
        assertTrue(drawn.toSet().size == 6 && drawn.all { p -> p.any { it != 0 } })
        input.setText("Thun")
        val clear = main.requireViewById<ImageButton>(R.id.home_clear_search)
        // The clear button is awaited because it shows only after text has been entered.
        waitFor("clear button") { clear.isVisible }
        assertTrue(pixels(clear.drawable).any { it != 0 })
    }

    @Test
    fun typedCoordinatesGiveTheirPointOrNoneWhenAmbiguous() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val input = main.requireViewById<EditText>(R.id.home_search_input)
        val results = main.requireViewById<RecyclerView>(R.id.home_search_results)
        input.requestFocus()

        // The search drops apostrophes: 46°574"N 7°2619"E can't be read as minutes and seconds, so no point is offered.
        input.setText("46°57'4\"N 7°26'19\"E")
        // The no-results view is the sign that the search offered nothing.
        waitFor("no results") { main.requireViewById<View>(R.id.home_no_search_results).isVisible }

        // Decimal minutes: 46 + 57.07/60 ≈ 46.9512 °N and 7 + 26.19/60 ≈ 7.4365 °E, which lies
        // just west of the LV95 origin, as the assertion below expects.
        input.setText("46°57.07'N 7°26.19'E")
        val point = await("the typed point") {
            layout(results)
            (0 until results.childCount).map { texts(results.getChildAt(it)) }.firstOrNull { main.getString(R.string.waypoint) in it }
        }
        // point[1] is the row's second text: the LV95 east value must start 2'599'8 and the north
        // value 1'200'0, with apostrophe grouping.
        assertTrue("near Bern: $point", point[1].startsWith("2'599'8") && ", 1'200'0" in point[1])
    }
}
