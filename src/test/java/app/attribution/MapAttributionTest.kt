package app.attribution

import android.os.Looper
import android.view.View
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** M7: on a vector map the attribution button opens the attribution sheet with its sources. */
@RunWith(RobolectricTestRunner::class)
class MapAttributionTest {

    @Test
    fun attributionButtonOpensTheSheetForTheShownVectorMap() {
        val prefs = AppPreferences.get(RuntimeEnvironment.getApplication())
        prefs.setOnboardingFinished()
        prefs.selectedBackgroundLayer = BackgroundMapLayer.VECTOR_IMAGERY_BASEMAP
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val button = main.requireViewById<View>(R.id.main_attribution_button)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = main.supportFragmentManager.fragments.filterIsInstance<MapAttributionFragment>().single()
        val view = sheet.requireView()
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.map_attribution_swisstopo).visibility)
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.map_attribution_osm).visibility)
        // The imagery map names its image source too.
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.map_attribution_maptiler).visibility)
    }
}
