package app.attribution

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import home.HomeBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Screens.await
import start.Screens.boxOnScreen
import start.Screens.idle
import start.Screens.sheet
import start.Screens.tapOnScreen
import start.Screens.waitFor

/** M7: on a vector map the attribution button, tapped where it shows above the lowered home sheet, opens the attribution sheet with its sources. */
@RunWith(RobolectricTestRunner::class)
class MapAttributionTest {

    @Test
    fun attributionButtonOpensTheSheetForTheShownVectorMap() {
        val prefs = AppPreferences.get(RuntimeEnvironment.getApplication())
        prefs.setOnboardingFinished()
        prefs.selectedBackgroundLayer = BackgroundMapLayer.VECTOR_IMAGERY_BASEMAP
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The home sheet opens half way up, over the map's lower corners: a finger drags it down by its handle.
        val home = sheet(main) as HomeBottomSheetFragment
        val handle = boxOnScreen(main, home.requireView().requireViewById(R.id.bottom_sheet_drag_indicator))
        val t = SystemClock.uptimeMillis()
        for (i in 0..11) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 16L * i, action, handle.exactCenterX(), handle.exactCenterY() + (1900 - handle.exactCenterY()) * minOf(i, 10) / 10, 0))
            idle()
        }
        waitFor("home sheet down") { home.bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED }

        // A finger on the attribution button, where it shows above the sheet.
        tapOnScreen(main, main.requireViewById(R.id.main_attribution_button))
        val sheet = await("attribution sheet") { main.supportFragmentManager.fragments.filterIsInstance<MapAttributionFragment>().singleOrNull() }
        val view = sheet.requireView()
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.map_attribution_swisstopo).visibility)
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.map_attribution_osm).visibility)
        // The imagery map names its image source too.
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.map_attribution_maptiler).visibility)
    }
}
