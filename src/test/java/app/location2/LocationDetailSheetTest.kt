package app.location2

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import android.graphics.Color
import android.widget.TextView
import app.storage.AppPreferences
import app.storage.LocationDatabaseRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.R
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import start.Screens.idle
import java.util.concurrent.TimeUnit
import start.Screens.layout
import start.Screens.boxOnScreen
import start.Screens.tapOnScreen
import androidx.core.widget.NestedScrollView
import ch.admin.swisstopo.tags.TagsActivity
import android.widget.ImageButton
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * M1, M4: a long-press on the map opens the location detail sheet with the nearest place to the pressed point and its
 * altitude, laid out one below the other and with no retry; adding it as favourite (sheet pulled up) stores it and
 * opens it for editing without a second "Add to favourites".
 */
// A phone's screen: the edit bar covers the content's end unless the content leaves room for it.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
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

        // A long-press on the map at Bern (stand-in server: a city at 540 m), the map turned and zoomed in near it.
        val mapView = main.requireViewById<SwisstopoMapView>(R.id.mapsdk_map_view)
        val camera = mapView.getMapInterface().camera
        camera.moveToCenterPositionZoom(Coord(CoordinateSystemIdentifiers.EPSG2056(), 2601200.0, 1199300.0, 0.0), 20000.0, false)
        camera.setRotation(20f, false)
        idle()
        val bern = camera.screenPosFromCoord(Coord(CoordinateSystemIdentifiers.EPSG4326(), 7.4474, 46.9481, 0.0))
        fun longPressBern() {
            val t = SystemClock.uptimeMillis()
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bern.x, bern.y, 0))
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, bern.x, bern.y, 0))
            idle()
        }
        longPressBern()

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
        // The subtitle ("Place"), not editable here, reads on the white sheet.
        val subtitle = view.requireViewById<TextView>(R.id.ort_detail_subtitle)
        assertTrue(!subtitle.isEnabled && ColorUtils.calculateContrast(subtitle.currentTextColor, Color.WHITE) >= 4.5)
        // The first height's action row lies below the texts; its icon buttons show an icon and say what they do.
        assertTrue(boxOnScreen(main, view.requireViewById(R.id.location_routing_button_collapsed)).top >= top(altitude) + altitude.height)
        for (id in listOf(R.id.location_tour_button_collapsed, R.id.location_share_as_link_button_collapsed, R.id.location_more_button_collapsed))
            view.requireViewById<ImageButton>(id).let { assertTrue(boxOnScreen(main, it).width() > 0 && it.drawable != null && !it.contentDescription.isNullOrEmpty()) }

        // The sheet pulled up in full, as to reach "Add to favourites"; edit mode then leaves it at that height.
        (sheet as LocationDetailBottomSheetFragment).applyState(BottomSheetBehavior.STATE_EXPANDED)
        idle()
        view.requireViewById<TextView>(R.id.location_add_favorite_button).performClick()
        val repo = LocationDatabaseRepository.getInstance(app)
        // The favourite is stored on the IO dispatcher; the sheet then turns to edit mode.
        for (i in 0 until 100) if (runBlocking { repo.getAllFavoriteLocations() }.isEmpty()) Thread.sleep(100) else break
        val favourites = runBlocking { repo.getAllFavoriteLocations() }
        assertEquals(listOf("Bern"), favourites.map { it.label.title })

        // The favourite's sheet settles: the main looper runs out of work instead of laying the sheet out again and again.
        val looper = shadowOf(Looper.getMainLooper())
        var tasks = 0
        while (!looper.isIdle && tasks < 5000) {
            looper.runOneTask()
            tasks++
        }
        assertTrue("$tasks looper tasks without idling", looper.isIdle)
        // The stored favourite opens in edit mode: colour section shown, no second "Add to favourites".
        assertTrue(view.requireViewById<View>(R.id.item_color_section).isShown)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.location_add_favorite_button).visibility)
        // The edit bar's white background is drawn over the first height's action row, under Remove/Done.
        val background = view.requireViewById<View>(R.id.bottom_sheet_edit_background)
        val bar = background.parent as ViewGroup
        assertTrue(background.isShown && bar.indexOfChild(background) > bar.indexOfChild(view.requireViewById<View>(R.id.location_more_button_collapsed).parent as View) &&
            bar.indexOfChild(background) < bar.indexOfChild(view.requireViewById<View>(R.id.bottom_sheet_edit_done_button).parent as View))
        // Scrolled to its end, the content leaves "Edit tags" above the Remove/Done bar: a finger on it opens the tags.
        layout(main.window.decorView)
        view.requireViewById<NestedScrollView>(R.id.favorites_nested_scroll_view).fullScroll(View.FOCUS_DOWN)
        tapOnScreen(main, view.requireViewById(R.id.tags_add_button))
        assertEquals(TagsActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)

        // Done, then a long-press on Bern again: the stored favourite is found and shown as one, with no second
        // "Add to favourites".
        view.requireViewById<View>(R.id.bottom_sheet_edit_done_button).performClick()
        idle()
        longPressBern()
        val again = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)!!.requireView()
        waitFor { again.requireViewById<TextView>(R.id.ort_detail_title).text.toString() == "Bern" }
        assertEquals(View.GONE, again.requireViewById<View>(R.id.location_add_favorite_button).visibility)
    }
}
