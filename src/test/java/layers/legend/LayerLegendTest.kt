/*
 * Opens the layers sheet from the map's layer button and follows two legend paths. The first is
 * the selected background map's legend button; the second is an aviation layer's option section,
 * found by scrolling that topic's layer list. legendHtml polls until the legend sheet's
 * HtmlFragment has a view, then reads the HTML last given to its WebView through Robolectric's
 * shadow. A contrast check on the topic chips runs before either legend is opened.
 */
package layers.legend

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.webkit.WebView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.html.HtmlFragment
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Screens.all
import start.Screens.layout

/** M3: the legend button of the selected background map in the layers sheet shows that map's legend from the legend API. */
@RunWith(RobolectricTestRunner::class)
class LayerLegendTest {


    /** The HTML of the legend sheet on top, once loaded. */
    private fun legendHtml(main: MainActivity): String {
        // Declared outside the loop so the last attempt's value is still there after the loop.
        var html: HtmlFragment? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            // The safe casts give null until the legend sheet is on top and its child fragment
            // exists.
            val legend = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) as? LayerLegendBottomSheetFragment
            html = legend?.childFragmentManager?.findFragmentById(R.id.layer_legend_fragment_container) as? HtmlFragment
            // A non-null view means the fragment has created its views.
            if (html?.view != null) break
            Thread.sleep(100)
        }
        // single() throws unless the fragment holds exactly one WebView.
        val webView = html!!.requireView().all().filterIsInstance<WebView>().single()
        // The shadow records only loadDataWithBaseURL calls, so this is the HTML passed that way.
        return shadowOf(webView).lastLoadDataWithBaseURL.data
    }

    @Test
    fun legendButtonShowsTheLegendOfTheSelectedBackgroundMap() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.requireViewById<View>(R.id.main_button_layer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val layers = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) as LayersBottomSheetFragment
        // The topic chips' texts, chosen or not, read well on their chips.
        val chips = layers.requireView().all().filterIsInstance<MaterialButton>().filter { it.id == R.id.layers_maptopics_item_label }
        // 4.5 is the usual minimum ratio for normal text. The tint is composited over white
        // because calculateContrast rejects a translucent background; black on white, for example,
        // gives 21.
        assertTrue(chips.size > 1 && chips.all { ColorUtils.calculateContrast(it.currentTextColor, ColorUtils.compositeColors(it.backgroundTintList!!.defaultColor, Color.WHITE)) >= 4.5 })

        // The user picks the grey national map; only the selected background map shows its legend button.
        val grey = layers.requireView().all().single { it is TextView && it.text == main.getString(R.string.background_layer_landeskarte_graustufen) }
        (grey.parent as View).requireViewById<View>(R.id.layers_mapbackground_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() also requires that exactly one legend button is visible, which is the selected
        // map's.
        val legendButton = layers.requireView().all().single { it.id == R.id.layers_mapbackground_legende && it.visibility == View.VISIBLE }
        legendButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val data = legendHtml(main)
        assertTrue(data, data.contains("National map grey") && data.contains("Forest"))

        // An aviation layer's legend, asked for by that layer's id alone: the aviation topic's Airspaces.
        main.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolled to position 6 and laid out so the aviation topic's chip exists before it is
        // looked up.
        layers.requireView().requireViewById<RecyclerView>(R.id.layers_maptopics_list).scrollToPosition(6)
        layout(main.window.decorView)
        layers.requireView().all().single { it.id == R.id.layers_maptopics_item_label && (it as TextView).text == main.getString(R.string.topic_wellenia) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The layer list is the recycler that isn't the topics list.
        val list = layers.requireView().all().filterIsInstance<RecyclerView>().first { it.id != R.id.layers_maptopics_list }
        var airspaces: View? = null
        // Up to 30 scrolls of 400 px, with a layout after each so new rows are bound; the loop
        // stops once the Airspaces title is found.
        for (i in 0 until 30) {
            if (airspaces != null) break
            list.scrollBy(0, 400)
            layout(main.window.decorView)
            airspaces = list.all().firstOrNull { it is TextView && it.text == main.getString(R.string.layer_luftraeume) }
        }
        // Walks up from the title through its ancestors until one contains a legend view;
        // firstNotNullOf throws if none does.
        generateSequence(airspaces!!) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.layers_optionsection_legende) }.performClick()
        val aviation = legendHtml(main)
        assertTrue(aviation, aviation.contains("Airspaces") && aviation.contains("Controlled airspace"))
    }
}
