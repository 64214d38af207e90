package poi

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.toSearchItem
import app.location2.LocationDetailBottomSheetFragment
import app.publictransport.StationDeparturesBottomSheetFragment
import app.revision.RevisionLocationFragment
import app.storage.LocationDatabaseRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import androidx.lifecycle.ViewModelProvider
import app.map.MapViewModel
import favorites.FavoriteListBottomSheetFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Screens.texts
import start.Screens.sheet
import start.Screens.await
import start.Screens.waitFor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import start.Screens.idle
import start.Screens.all
import start.Screens.textView
import start.Screens.layout
import start.Screens.startWithLayers
import start.Screens.tapMapAt

/** P1, P2: POI category (from "more" or a preview button) -> nearby results -> POI detail sheet; a POI tapped on the base map: its detail with weather, daylight, report and favourite; an HTML (mobility) POI opens its HTML sheet. */
@RunWith(RobolectricTestRunner::class)
class PoiJourneyTest {

    private fun start(background: BackgroundMapLayer = BackgroundMapLayer.LANDESKARTE): MainActivity {
        // Animations off, as in the device settings: Compose's endless loading spinners would keep the main looper busy.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        return startWithLayers(background)
    }

    /** The home search's "more" opens all categories; the one named [category] lists its nearby places, and the first is tapped. Gives its title. */
    private fun openNearestOfCategory(main: MainActivity, category: Int): String {
        main.requireViewById<EditText>(R.id.home_search_input).requestFocus()
        val more = await("category preview") { main.findViewById<View>(R.id.poi_category_more_button)?.takeIf { it.isShown } }
        more.performClick()
        val categories = await("categories sheet") { sheet(main) as? PoiCategoriesFragment }
        val categoryList = categories.requireView().requireViewById<RecyclerView>(R.id.poi_categories_recycler_view)
        layout(categoryList)
        (0 until categoryList.childCount).map(categoryList::getChildAt).first { main.getString(category) in texts(it) }.performClick()

        val results = await("results sheet") { sheet(main) as? PoiCategoryResultsBottomSheetFragment }
        val resultList = results.requireView().requireViewById<RecyclerView>(R.id.close_pois_list)
        await("nearby results") { resultList.takeIf { it.isShown && (it.adapter?.itemCount ?: 0) > 0 } }
        layout(resultList)
        val first = resultList.getChildAt(0)
        first.performClick()
        return first.requireViewById<TextView>(R.id.location_item_title_text).text.toString()
    }

    @Test
    fun categoryFromTheHomeSheetListsNearbyPoisAndOpensTheDetail() {
        val main = start()
        val title = openNearestOfCategory(main, R.string.poi_category_peak)

        val detail = await("POI detail") { sheet(main) as? PoiDetailBottomSheetFragment }
        // The header names the POI, the position section follows, and the POI API's details have
        // replaced the loading card (no error card).
        val loading = main.getString(R.string.ar_loading_label)
        val failed = main.getString(R.string.poi_detail_loading_error_title)
        val position = main.getString(R.string.poi_detail_position)
        val shown = await("detail sections") {
            texts(detail.requireView()).takeIf { t -> t.any { title in it } && position in t && loading !in t }
        }
        assertTrue(failed !in shown)
    }

    @Test
    fun aPreviewButtonOfTheHomeSearchListsThatCategorysPlaces() {
        val main = start()
        main.requireViewById<EditText>(R.id.home_search_input).requestFocus()
        val preview = await("category preview") { main.findViewById<ViewGroup>(R.id.poi_categories_container)?.takeIf { it.isShown && it.childCount > 0 } }
        preview.getChildAt(0).performClick() // PEAK
        val results = await("results sheet") { sheet(main) as? PoiCategoryResultsBottomSheetFragment }
        assertTrue(texts(results.requireView()).contains(main.getString(R.string.poi_category_peak)))
        val resultList = results.requireView().requireViewById<RecyclerView>(R.id.close_pois_list)
        await("nearby peaks") { resultList.takeIf { it.isShown && (it.adapter?.itemCount ?: 0) > 0 } }
    }

    @Test
    fun mapTapOnAnHtmlPoiOpensTheMobilitySheetWithItsHtml() {
        val main = start(BackgroundMapLayer.VECTOR_BASEMAP)
        // A tap on the empty map hides the controls and the sheets; the sheet a tap on a POI opens shows them again.
        val controls = ViewModelProvider(main)[MapViewModel::class.java].controlsVisible
        tapMapAt(main, 46.9700, 7.4800)
        assertFalse(controls.value!!)
        tapMapAt(main, 46.9636, 7.4658) // a bike rental of the base map
        val mobility = await("mobility sheet") { sheet(main) as? PoiMobilityBottomSheetFragment }
        await("controls shown") { controls.value?.takeIf { it } }
        // The header names the POI; the HTML page gets its description.
        await("header") { texts(mobility.requireView()).takeIf { t -> t.any { "PubliBike Wankdorf Bahnhof" in it } } }
        val page = await("HTML page") { mobility.requireView().all().filterIsInstance<WebView>().firstOrNull()?.let { shadowOf(it).lastLoadDataWithBaseURL?.data } }
        assertTrue(page.contains("<p>12 Velos verfügbar</p>"))
        // The header stands above the page, and no error shows.
        val header = mobility.requireView().requireViewById<View>(R.id.mobility_poi_title)
        val container = mobility.requireView().requireViewById<View>(R.id.layer_legend_fragment_container)
        assertTrue("header ${header.top}..${header.bottom}, page from ${container.top}", header.height > 0 && header.bottom <= container.top)
        assertTrue(main.getString(R.string.error_retry_button) !in texts(mobility.requireView()))
    }

    @Test
    fun aHutTappedOnTheMapShowsWeatherAndDaylightAndIsReportedAndAddedAsFavourite() {
        val main = start(BackgroundMapLayer.VECTOR_BASEMAP)
        tapMapAt(main, 46.5581, 8.0152) // Mönchsjochhütte on the base map
        val detail = await("POI detail") { sheet(main) as? PoiDetailBottomSheetFragment }
        // The weather section shows the temperature beside the icon named by the weather's icon code; the daylight section its times.
        await("weather and daylight") {
            texts(detail.requireView()).takeIf { t -> t.any { it.endsWith(" °C") } && main.getString(R.string.poi_sunrise_horizon) in t }
        }

        // The hut's capacity line carries its number of sleeping places (120).
        val sleeps = main.getString(R.string.sac_poi_capacity_sleeprooms).replace("{COUNT}", "120")
        assertTrue(sleeps, "120" in sleeps)
        await("capacity") { texts(detail.requireView()).takeIf { sleeps in it } }

        // "Report a map error" starts a report at the hut.
        textView(detail.requireView(), main.getString(R.string.revision_overview_explanation_section_create))!!.performClick()
        await("report sheet") { sheet(main) as? RevisionLocationFragment }
        main.onBackPressedDispatcher.onBackPressed()
        await("POI detail again") { (sheet(main) as? PoiDetailBottomSheetFragment)?.view }

        // "Add to favourites" stores it and opens it as a favourite.
        textView(sheet(main)!!.requireView(), main.getString(R.string.location_detail_button_add_favorite))!!.performClick()
        val favourite = await("favourite's sheet") { sheet(main) as? LocationDetailBottomSheetFragment }
        // It settles half-expanded, as after a long press on the map (the tags' later update no longer puts it back collapsed).
        waitFor("half-expanded") { favourite.bottomSheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED }
        val favourites = runBlocking { LocationDatabaseRepository.getInstance(main).getAllFavoriteLocations() }
        assertEquals(1, favourites.count { it.altitude == 3657.0 })
    }

    @Test
    fun backFromTheFavouritesListThePeaksDetailPadsTheMapByItsHeight() {
        val main = start(BackgroundMapLayer.VECTOR_BASEMAP)
        tapMapAt(main, 46.6452, 7.6514) // Niesen, a peak of the base map
        val detail = await("POI detail") { (sheet(main) as? PoiDetailBottomSheetFragment)?.view }
        await("add to favourites") { textView(detail, main.getString(R.string.location_detail_button_add_favorite)) }.performClick()
        // Closed, the favourite leads to the favourites list; back from there, the peak's detail pads the map by its height.
        val favourite = await("favourite's sheet") { (sheet(main) as? LocationDetailBottomSheetFragment)?.view }
        favourite.requireViewById<View>(R.id.bottom_sheet_close_button).performClick()
        await("favourites list") { (sheet(main) as? FavoriteListBottomSheetFragment)?.view }
        main.onBackPressedDispatcher.onBackPressed()
        await("POI detail after the list") { (sheet(main) as? PoiDetailBottomSheetFragment)?.view }
        repeat(20) { idle() }
        val height = ViewModelProvider(main)[MapViewModel::class.java].getSheetHeight()
        assertTrue("sheet height $height", height in 1..main.window.decorView.height)
    }

    @Test
    fun aRestaurantOfItsCategoryIsReportedAtOpenStreetMapAndKeepsItsAltitudeAsFavourite() {
        val main = start()
        assertEquals("Restaurant Gurten Kulm", openNearestOfCategory(main, R.string.poi_category_restaurant))
        val detail = await("POI detail") { (sheet(main) as? PoiDetailBottomSheetFragment)?.view }
        await("report button") { textView(detail, main.getString(R.string.revision_overview_explanation_section_create)) }.performClick()
        assertTrue(shadowOf(main).nextStartedActivity.dataString!!.startsWith("https://www.openstreetmap.org/note/new"))
        textView(detail, main.getString(R.string.location_detail_button_add_favorite))!!.performClick()
        await("favourite's sheet") { sheet(main) as? LocationDetailBottomSheetFragment }
        assertEquals(858.0, runBlocking { LocationDatabaseRepository.getInstance(main).getAllFavoriteLocations() }.maxBy { it.id }.altitude!!, 0.5)
    }

    private fun poi(stationId: Long?, poiClass: String, poiSubclass: String?, name: String, html: String?) = PoiBaseLayerData(
        layer = "ch.swisstopo.vector-basemap", featureIdentifier = "$poiClass-1", apiId = null, landmarkId = null,
        sourceIsMaptiler = false, stationId = stationId, coordinate = Coord(CoordinateSystemIdentifiers.EPSG4326(), 7.4474, 46.9481, 0.0),
        poiClass = poiClass, poiSubclass = poiSubclass, poiReferenceClass = poiClass, name = name, firepitData = null, weatherId = null,
        closestStations = ArrayList<ClosestStationData>(), boundingBox = null, email = null, phone = null, website = null,
        address = null, glacierFactsheetUrl = null, osmId = null, osmType = null, multilingualName = null, elevation = null,
        population = null, htmlDescription = html,
    )

    @Test
    fun aTappedPoiGetsTheSheetOfItsKind() {
        // A plain station shows its departures; a cable-car station the POI detail (with its status); HTML the mobility sheet.
        assertTrue(poi(8507000, "rail", "station", "Bern", null).toSearchItem() is StationDeparturesBottomSheetFragment)
        assertTrue(poi(8508370, "aerialway", "gondola_station", "Grindelwald Terminal", null).toSearchItem() is PoiDetailBottomSheetFragment)
        assertTrue(poi(null, "bicycle_rental", null, "PubliBike", "<p/>").toSearchItem() is PoiMobilityBottomSheetFragment)
    }
}
