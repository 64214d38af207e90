package app.publictransport

import android.provider.Settings
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import poi.PoiDetailBottomSheetFragment
import start.Screens.startWithLayers
import start.Screens.tapMapAt

/** R3: a POI tapped on the map lists its nearby stations with their lines; a station opens its departures. */
@RunWith(RobolectricTestRunner::class)
class ClosestStationsTest {

    @Test
    fun poiDetailShowsNearbyStationsAndOpensOne() {
        // Animations off, as in the device settings: Compose's endless loading spinners would keep the main looper busy.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val main = startWithLayers(BackgroundMapLayer.VECTOR_BASEMAP)
        val fm = main.supportFragmentManager

        // The Niesen tapped on the base map, near Spiez and Thun.
        tapMapAt(main, 46.6452, 7.6514)
        assertTrue(ComposeTaps.waitFor { fm.findFragmentById(R.id.bottom_sheet_fragment_container) is PoiDetailBottomSheetFragment })
        val detail = fm.findFragmentById(R.id.bottom_sheet_fragment_container) as PoiDetailBottomSheetFragment

        // The second station's card names it and shows the lines leaving there (IC 61 stops at Thun).
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(detail.requireView()).any { "Thun" in it && "IC 61" in it } })

        assertTrue(ComposeTaps.tap(detail.requireView()) { "Thun" in it && "IC 61" in it })
        assertTrue(ComposeTaps.waitFor { fm.findFragmentById(R.id.bottom_sheet_fragment_container) is StationDeparturesBottomSheetFragment })
    }
}
