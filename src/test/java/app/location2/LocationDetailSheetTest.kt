package app.location2

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.map.MapFragment
import app.storage.AppPreferences
import app.storage.LocationDatabaseRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Screens.layout

/**
 * M1, M4: a long-press on the map opens the location detail sheet with the nearest place and its altitude, laid out one
 * below the other and with no retry; adding it as favourite stores it.
 */
@RunWith(RobolectricTestRunner::class)
class LocationDetailSheetTest {

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            Thread.sleep(100)
        }
    }

    @Test
    fun longPressShowsTheNearestPlaceAndAddsItAsFavourite() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // A long-press at Bern (stand-in server: a city at 540 m), through the map screen's own handler.
        val bern = CoordinateSystemHelper.wgs84ToLv95(Wgs84Coordinate(46.9481, 7.4474))
        val map = main.supportFragmentManager.findFragmentById(R.id.map_container) as MapFragment
        map.onLongpress(MapCoordinate(bern.east.toFloat(), bern.north.toFloat()), 50)
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
        assertTrue(sheet is LocationDetailBottomSheetFragment)
        val view = sheet!!.requireView()
        val title = view.requireViewById<TextView>(R.id.ort_detail_title)
        val altitude = view.requireViewById<TextView>(R.id.location_detail_altitude)
        waitFor { title.text.toString() == "Bern" && altitude.text.contains("540") }
        assertEquals("Bern", title.text.toString())
        assertTrue(altitude.text.toString(), altitude.text.contains("540"))
        layout(main.window.decorView)
        val coordinates = view.requireViewById<View>(R.id.location_detail_coordinates)
        fun top(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]
        assertTrue(top(title) + title.height <= top(coordinates) && top(coordinates) + coordinates.height <= top(altitude))
        assertFalse(view.requireViewById<View>(R.id.ort_detail_error_retry_button).isShown)

        view.requireViewById<TextView>(R.id.location_add_favorite_button).performClick()
        val repo = LocationDatabaseRepository.getInstance(app)
        // The favourite is stored on the IO dispatcher; the sheet then turns to edit mode.
        for (i in 0 until 100) if (runBlocking { repo.getAllFavoriteLocations() }.isEmpty()) Thread.sleep(100) else break
        val favourites = runBlocking { repo.getAllFavoriteLocations() }
        assertEquals(listOf("Bern"), favourites.map { it.label.title })
    }
}
