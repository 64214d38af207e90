package app.publictransport

import android.os.Looper
import android.provider.Settings
import app.map.MapFragment
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import poi.PoiDetailBottomSheetFragment

/** R3: a POI tapped on the map lists its nearby stations with their lines; a station opens its departures. */
@RunWith(RobolectricTestRunner::class)
class ClosestStationsTest {

    private fun station(id: Long, lon: Double, lat: Double) = ClosestStationData(
        id, 800.0,
        RectCoord(Coord(CoordinateSystemIdentifiers.EPSG4326(), lon - 0.001, lat + 0.001, 0.0), Coord(CoordinateSystemIdentifiers.EPSG4326(), lon + 0.001, lat - 0.001, 0.0)),
        null
    )

    @Test
    fun poiDetailShowsNearbyStationsAndOpensOne() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        // Animations off, as in the device settings: Compose's endless loading spinners would keep the main looper busy.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fm = main.supportFragmentManager

        // The map reports a tapped peak near Thun and Spiez.
        val peak = PoiBaseLayerData(
            layer = "ch.swisstopo.vector-basemap", featureIdentifier = "peak-1", apiId = null, landmarkId = null,
            osmId = null, osmType = null, sourceIsMaptiler = false, stationId = null,
            coordinate = Coord(CoordinateSystemIdentifiers.EPSG4326(), 7.65, 46.72, 0.0),
            poiClass = "peak", poiSubclass = null, poiReferenceClass = "peak", name = "Niesen", multilingualName = null,
            elevation = 2362f, population = null, firepitData = null, weatherId = null,
            closestStations = arrayListOf(station(8507100, 7.6296, 46.7548), station(8507483, 7.6801, 46.6862)),
            boundingBox = null, email = null, phone = null, website = null, address = null, glacierFactsheetUrl = null,
            htmlDescription = null,
        )
        (fm.findFragmentByTag(MapFragment.TAG) as MapFragment).showPoi(peak)
        assertTrue(ComposeTaps.waitFor { fm.findFragmentById(R.id.bottom_sheet_fragment_container) is PoiDetailBottomSheetFragment })
        val detail = fm.findFragmentById(R.id.bottom_sheet_fragment_container) as PoiDetailBottomSheetFragment

        // The first station's card names it and shows the lines leaving there (IC 61 stops at Thun).
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(detail.requireView()).any { "Thun" in it && "IC 61" in it } })

        assertTrue(ComposeTaps.tap(detail.requireView()) { "Thun" in it && "IC 61" in it })
        assertTrue(ComposeTaps.waitFor { fm.findFragmentById(R.id.bottom_sheet_fragment_container) is StationDeparturesBottomSheetFragment })
    }
}
