/*
 * Opens ComparisonActivity with the PROFI topic and gets the map's overlay handler through
 * MapViewModel. It then checks split mode, the two background layers and the split fraction. Next
 * it taps through the right side's layer sheet to choose the time-travel map, and checks that the
 * year selector appears and drives the handler's timestampIndex. The looper is idled after each
 * step, since the sheets and the map update asynchronously.
 */
package ch.admin.swisstopo.comparison

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.map.MapViewModel
import app.mapping.labelResId
import app.storage.AppPreferences
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.ZeitreiseConfig
import ch.admin.swisstopo.app.shared.map.StandinSwisstopoAppOverlayHandler
import ch.admin.swisstopo.views.ZeitreiseTimeSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import start.Screens.tapOnScreen
import java.util.concurrent.TimeUnit

/** A3: the map comparison splits the map in two, and its time slider picks the year of the time-travel map. */
@RunWith(RobolectricTestRunner::class)
class ComparisonTest {

    @Test
    fun splitMapWithATimeTravelSideFollowsTheTimeSlider() {
        val app = RuntimeEnvironment.getApplication()
        // The topic is set before launch, so both sides start from it.
        AppPreferences.get(app).setSelectedMapTopic(MapTopic.PROFI)
        val activity = Robolectric.buildActivity(ComparisonActivity::class.java, ComparisonActivity.createIntent(app)).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the split handle slides in
        // Taking the view model from the activity gives the same instance that the activity uses.
        val mapViewModel = ViewModelProvider(activity)[MapViewModel::class.java]
        var handler: StandinSwisstopoAppOverlayHandler? = null
        // triggerMapEvent runs the block against the map, so the handler is captured. The idle()
        // after it lets the block run before the handler is read.
        mapViewModel.triggerMapEvent { handler = overlayHandler as StandinSwisstopoAppOverlayHandler }
        shadowOf(Looper.getMainLooper()).idle()
        val map = handler!!

        // Two maps side by side, clipped at the handle's split.
        assertTrue(mapViewModel.isSplitMode())
        assertNotEquals(map.backgroundLayer(false), map.backgroundLayer(true))
        // The handle starts centred, so half of the width shows each map.
        assertEquals(0.5f, map.scissorFraction, 1e-3f)
        val selectorLayout = activity.requireViewById<View>(R.id.main_zeitreise_time_selector_layout)
        // The year selector stays hidden until a time-travel map is shown.
        assertEquals(View.GONE, selectorLayout.visibility)

        // The right side's layers sheet, over the map: the user taps the historical topic and its time-travel map.
        tapOnScreen(activity, activity.requireViewById(R.id.comparison_button_layer_right))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The item is found by its label text, so the tap lands on the historical topic.
        tapOnScreen(activity, find(activity.window.decorView, R.id.layers_maptopics_item_label, activity.getString(MapTopic.HISTORISCH.labelResId()))!!)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val label = find(activity.window.decorView, R.id.layers_mapbackground_label, activity.getString(BackgroundMapLayer.ZEITREISE.labelResId()))!!
        // The select button sits in the same row as the label, so it is found through the label's
        // parent.
        tapOnScreen(activity, (label.parent as View).requireViewById(R.id.layers_mapbackground_button))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        assertEquals(BackgroundMapLayer.ZEITREISE, map.backgroundLayer(true))
        assertEquals(View.VISIBLE, selectorLayout.visibility)
        // The index counts years from START_YEAR, so at first it points to SELECTED_YEAR.
        assertEquals(ZeitreiseConfig.SELECTED_YEAR - ZeitreiseConfig.START_YEAR, map.timestampIndex)

        // Sliding to 2000 shows that year's map.
        val selector = activity.requireViewById<ZeitreiseTimeSelector>(R.id.main_zeitreise_time_selector)
        (selector.getChildAt(1) as SeekBar).progress = 2000 - ZeitreiseConfig.START_YEAR
        shadowOf(Looper.getMainLooper()).idle()
        // Setting the progress to 2000 − START_YEAR moves the map to the same index.
        assertEquals(2000 - ZeitreiseConfig.START_YEAR, map.timestampIndex)
        assertEquals("2000", (selector.getChildAt(0) as TextView).text.toString())
    }

    /**
     * A depth-first search that returns the first TextView matching both the id and the text.
     * isShown skips copies that are hidden in other sheets.
     */
    private fun find(view: View, id: Int, text: String): View? {
        if (view is TextView && view.id == id && view.isShown && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), id, text)?.let { return it }
        return null
    }
}
