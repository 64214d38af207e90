package layers.legend

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.webkit.WebView
import androidx.core.graphics.ColorUtils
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

/** M3: the legend button of the selected background map in the layers sheet shows that map's legend from the legend API. */
@RunWith(RobolectricTestRunner::class)
class LayerLegendTest {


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
        assertTrue(chips.size > 1 && chips.all { ColorUtils.calculateContrast(it.currentTextColor, ColorUtils.compositeColors(it.backgroundTintList!!.defaultColor, Color.WHITE)) >= 4.5 })

        // The user picks the grey national map; only the selected background map shows its legend button.
        val grey = layers.requireView().all().single { it is TextView && it.text == main.getString(R.string.background_layer_landeskarte_graustufen) }
        (grey.parent as View).requireViewById<View>(R.id.layers_mapbackground_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val legendButton = layers.requireView().all().single { it.id == R.id.layers_mapbackground_legende && it.visibility == View.VISIBLE }
        legendButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val legend = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) as LayerLegendBottomSheetFragment

        var html: HtmlFragment? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            html = legend.childFragmentManager.findFragmentById(R.id.layer_legend_fragment_container) as? HtmlFragment
            if (html?.view != null) break
            Thread.sleep(100)
        }
        val webView = html!!.requireView().all().filterIsInstance<WebView>().single()
        val data = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(data, data.contains("National map grey") && data.contains("Forest"))
    }
}
