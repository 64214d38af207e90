package start

import android.Manifest
import android.app.Activity
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.storage.TourDatabaseRepository
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.storage.models.MapLayerDescription
import home.AddTourOptionBottomSheet
import home.HomeBottomSheetFragment
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tours.AllToursFragment
import tours.TourDetailBottomSheetFragment
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/** What the tests of the app's screens share: running the main looper, waiting, the sheet MainActivity shows, the texts on screen. */
object Screens {

    /** Runs what the main looper has due in the next 20 ms (bounded, so endless redraws don't hang it). */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Runs the main looper until [done] holds, for up to about [tries] tenths of a second; fails with [what] otherwise. */
    fun waitFor(what: String, tries: Int = 100, done: () -> Boolean) {
        for (i in 0 until tries) {
            idle()
            if (done()) return
            Thread.sleep(100)
        }
        assertTrue(what, done())
    }

    /** Runs the main looper until [get] gives a value, for up to about 10 s; fails with [what] otherwise. */
    fun <T> await(what: String, get: () -> T?): T {
        for (i in 0 until 150) {
            idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Measures and lays out [view] at a phone's size, 1080 x 1920 px. */
    fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /** The box [view] takes on screen, the window laid out at a phone's size; fails unless it is shown, not empty and inside the screen. */
    fun boxOnScreen(main: Activity, view: View): Rect {
        layout(main.window.decorView)
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val box = Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
        assertTrue("$view at $box", view.isShown && !box.isEmpty && Rect(0, 0, 1080, 1920).contains(box))
        return box
    }

    /** A finger's tap on the middle of [view] where the screen shows it, given to the window: whatever lies on top there takes it. */
    fun tapOnScreen(main: Activity, view: View) {
        val box = boxOnScreen(main, view)
        val t = SystemClock.uptimeMillis()
        for ((action, time) in listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50))
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, time, action, box.exactCenterX(), box.exactCenterY(), 0))
        idle()
    }

    /** A finger's tap at [x]/[y] on screen (put down and lifted in place), given to the window. */
    fun tapOnScreen(main: Activity, x: Float, y: Float) = dragOnScreen(main, x, y, 0f)

    /** A finger put down at [x]/[y] on screen, moved up or down by [dy] px in ten steps and lifted, given to the window. */
    fun dragOnScreen(main: Activity, x: Float, y: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) {
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * step, action, x, y + dy * step / 10, 0))
            idle()
        }
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step)
        touch(MotionEvent.ACTION_UP, 10)
    }

    /**
     * Compose runs the main thread's coroutines and frames through one dispatcher per process, which posts one message at a
     * time; Robolectric empties the main looper after each test, and when that message is dropped nothing in Compose runs
     * again (no recomposition, no effect). Runs what that dispatcher holds, so the next test's screens start from scratch.
     */
    private fun resumeComposeDispatch() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val dispatch = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        (dispatch as Choreographer.FrameCallback).doFrame(System.nanoTime())
    }

    /** Starts the app with location permission and a GPS fix at [latitude]/[longitude], by default at the origin of LV95 (Bern, 2'600'000 / 1'200'000). */
    fun startWithFix(latitude: Double = 46.951081, longitude: Double = 7.438637): Pair<MainActivity, Location> {
        resumeComposeDispatch()
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; altitude = 600.0; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()
        return main to fix
    }

    /**
     * Stores [gpx] as the only tour, starts the app with animations off and opens the tour's detail
     * as a user does: the home sheet's tour overview, then the tour's row in all tours. Gives the
     * app and the tour's id.
     */
    fun startWithTourDetail(gpx: String): Pair<MainActivity, Long> {
        val app = RuntimeEnvironment.getApplication()
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        AppPreferences.get(app).setOnboardingFinished()
        val tourId = runBlocking { TourDatabaseRepository.getInstance(app).importTour(gpx, ExportFormat.GPX) }.id
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val overview = { (sheet(main) as? HomeBottomSheetFragment)?.view?.requireViewById<View>(R.id.home_show_no_tours_overview_button) }
        waitFor("home sheet lists the tour") { overview()?.isVisible == true }
        tapOnScreen(main, overview()!!)
        waitFor("all tours") { (sheet(main) as? AllToursFragment)?.binding?.allToursList?.adapter?.itemCount == 1 }
        val list: RecyclerView = (sheet(main) as AllToursFragment).binding.allToursList
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 3000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("tour detail") { sheet(main) is TourDetailBottomSheetFragment && sheet(main)!!.view != null }
        return main to tourId
    }

    /** Taps the all-tours sheet's "Add tour" button, then the menu's entry [option] (an R.id). */
    fun chooseAddTourOption(main: MainActivity, all: AllToursFragment, option: Int) {
        val bar = all.bottomButtonLayout
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it.contentDescription == "Add tour" }.performClick()
        idle()
        val menu = main.supportFragmentManager.findFragmentByTag(AddTourOptionBottomSheet.TAG) as AddTourOptionBottomSheet
        menu.requireView().requireViewById<View>(option).performClick()
    }

    /** The sheet in MainActivity's bottom sheet container. */
    fun sheet(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)

    /** The view and all views below it. */
    fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** The first text view at or below [view] that reads [text]. */
    fun textView(view: View, text: String): TextView? = view.all().filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

    /** The texts a view tree shows, views and Compose content alike. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Starts the app with [background] and [layers] on the map, as the last session left them (no layers-sheet session stored). */
    fun startWithLayers(background: BackgroundMapLayer, layers: List<MapLayer> = emptyList()): MainActivity {
        val prefs = AppPreferences.get(RuntimeEnvironment.getApplication())
        prefs.setOnboardingFinished()
        prefs.selectedBackgroundLayer = background
        prefs.setSelectedMapLayerDescriptions(layers.map { MapLayerDescription(it) }.toSet())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** A tap on the map view at [lat]/[lon], the map zoomed in (1:25,000) next to it; then the wait until no second tap can follow. */
    fun tapMapAt(main: MainActivity, lat: Double, lon: Double) {
        val view = main.requireViewById<SwisstopoMapView>(R.id.mapsdk_map_view)
        val camera = view.getMapInterface().camera
        camera.moveToCenterPositionZoom(Coord(CoordinateSystemIdentifiers.EPSG4326(), lon + 0.002, lat - 0.001, 0.0), 25000.0, false)
        val p = camera.screenPosFromCoord(Coord(CoordinateSystemIdentifiers.EPSG4326(), lon, lat, 0.0))
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }
}
