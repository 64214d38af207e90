package app.storage

import android.content.Context
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourSortOrder
import ch.admin.swisstopo.app.shared.database.TourSortType
import ch.admin.swisstopo.app.shared.database.TourSorting
import ch.admin.swisstopo.storage.models.MapPositionAndZoom
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** M1 and the tour lists: stored settings read back as stored (tour sorting, saved camera), bad values fall back. */
@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun tourSortingIsReadBackAsStoredAndAnUnknownIndexFallsBack() {
        val prefs = AppPreferences.get(context)
        // Every pair, the first constants (ordinal 0) included.
        for (type in TourSortType.values()) for (order in TourSortOrder.values()) {
            prefs.setTourSorting(TourSorting(order, type))
            assertEquals(TourSorting(order, type), prefs.getTourSorting())
        }
        // An index one past the last constant (left by another app version) falls back to the
        // default type with its standard order.
        context.getSharedPreferences("STORED_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
            .putInt("KEY_TOUR_SORTING", TourSortType.values().size).putInt("KEY_TOUR_SORTING_ORDER", TourSortOrder.values().size).commit()
        assertEquals(TourSorting(TourDatabase.standardOrder(TourSortType.LAST_MODIFIED), TourSortType.LAST_MODIFIED), prefs.getTourSorting())
    }

    @Test
    fun aCameraWithoutFiniteValuesIsNotSavedOverTheLastOne() {
        val prefs = AppPreferences.get(context)
        prefs.setCenterMapPosition(MapPositionAndZoom(2614000.0, 1178000.0, 25000.0))
        prefs.setCenterMapPosition(MapPositionAndZoom(Double.NaN, 1178000.0, 25000.0))
        prefs.setCenterMapPosition(MapPositionAndZoom(2614000.0, 1178000.0, Double.POSITIVE_INFINITY))
        assertEquals(MapPositionAndZoom(2614000.0, 1178000.0, 25000.0), prefs.getCenterMapPosition(context))
    }
}
