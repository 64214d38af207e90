package home

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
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
import kotlinx.coroutines.runBlocking
import start.Screens.await
import start.Screens.layout
import start.Screens.sheet
import start.Screens.texts
import start.Screens.waitFor
import tours.TourDetailBottomSheetFragment

/** S4: typing in the home sheet's search field lists the search API's places, a stored tour and a typed point; the home sheet's tour row opens the tour. */
@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {

    @Test
    fun typingAPlaceNameListsResultsFromTheSearchApi() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val input = main.requireViewById<EditText>(R.id.home_search_input)
        input.requestFocus()
        input.setText("Bern")
        val results = main.requireViewById<RecyclerView>(R.id.home_search_results)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((results.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(100)
        }
        assertTrue((results.adapter?.itemCount ?: 0) > 0)
    }

    @Test
    fun aStoredTourOpensFromTheHomeListAndFromTheSearch() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        AppPreferences.get(app).setOnboardingFinished()
        runBlocking {
            TourDatabaseRepository.getInstance(app).importTour(
                """<gpx version="1.1" creator="t" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Gurten loop</name><trkseg>
                <trkpt lat="46.919" lon="7.440"/><trkpt lat="46.925" lon="7.445"/></trkseg></trk></gpx>""", ExportFormat.GPX)
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val homeList = await("the home sheet's tour row") {
            (sheet(main) as? HomeBottomSheetFragment)?.view?.findViewById<RecyclerView>(R.id.home_tours_list)?.takeIf { it.adapter?.itemCount == 1 }
        }
        layout(homeList)
        homeList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("tour detail from the home list") { sheet(main) is TourDetailBottomSheetFragment }

        main.onBackPressedDispatcher.onBackPressed()
        waitFor("home sheet again") { (sheet(main) as? HomeBottomSheetFragment)?.view != null }
        val input = main.requireViewById<EditText>(R.id.home_search_input)
        input.requestFocus()
        input.setText("Gurten")
        val results = main.requireViewById<RecyclerView>(R.id.home_search_results)
        val row = await("the tour among the search results") {
            layout(results)
            (0 until results.childCount).map { results.getChildAt(it) }.firstOrNull { "Gurten loop" in texts(it) }
        }
        row.performClick()
        waitFor("tour detail from the search") { sheet(main) is TourDetailBottomSheetFragment }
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
        waitFor("no results") { main.requireViewById<View>(R.id.home_no_search_results).isVisible }

        input.setText("46°57.07'N 7°26.19'E")
        val point = await("the typed point") {
            layout(results)
            (0 until results.childCount).map { texts(results.getChildAt(it)) }.firstOrNull { main.getString(R.string.waypoint) in it }
        }
        assertTrue("near Bern: $point", point[1].startsWith("2'599'8") && ", 1'200'0" in point[1])
    }
}
