/*
 * Clicks the layer button twice from MainActivity. The first time it opens
 * LayersBottomSheetFragment and also starts HelpAndContactActivity, which is built here from that
 * intent. Its continue button finishes it with RESULT_OK and sets
 * isMapLayerDataOnboardingFinished, so the second click starts no activity. It then shows the help
 * sheet and checks its Compose texts for clipping.
 */
package ch.admin.swisstopo.helpcontact

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import app.publictransport.ComposeTaps
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import layers.legend.LayersBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import start.Screens.layout

/** S6 (and M2's entry): the layer button opens the layers sheet, the first time with the map introduction on top. */
// Native graphics measure the texts as drawn.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MapIntroductionTest {

    @Test
    fun layerButtonShowsTheIntroductionOnceAndTheLayersSheet() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = AppPreferences.get(app)
        prefs.setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        main.requireViewById<View>(R.id.main_button_layer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet opens right away, and the introduction is launched over it as a separate
        // activity.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is LayersBottomSheetFragment)
        val help = shadowOf(main).nextStartedActivity
        assertEquals(HelpAndContactActivity::class.java.name, help.component!!.className)

        val introduction = Robolectric.buildActivity(HelpAndContactActivity::class.java, help).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The continue button sits below the introduction, not over its title.
        val continueButton = introduction.requireViewById<Button>(R.id.help_and_contact_button_continue)
        val content = introduction.requireViewById<View>(R.id.help_and_contact_fragment_container)
        // Layout must run before getLocationInWindow gives real positions.
        layout(introduction.window.decorView)
        val top = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        // The button's top must not be above the content's bottom edge.
        assertTrue(top(continueButton) >= top(content) + content.height)
        // Continue must finish the activity with RESULT_OK and record the introduction as seen.
        continueButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(introduction.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(introduction).resultCode)
        assertTrue(prefs.isMapLayerDataOnboardingFinished)

        // The second time only the sheet opens.
        main.requireViewById<View>(R.id.main_button_layer).performClick()
        // The first click's intent was already taken off the queue, so a null here means the
        // second click started nothing.
        assertEquals(null, shadowOf(main).nextStartedActivity)

        // The help sheet's tips show their names whole.
        HelpAndContactBottomSheetFragment.create().show(main.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val tips = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)!!.requireView()
        // Waits until the Compose content shows the intro text, because it appears asynchronously.
        assertTrue(ComposeTaps.waitFor { app.getString(R.string.hilfe_tipps_box_intro) in ComposeTaps.texts(tips) })
        assertEquals(emptyList<String>(), ComposeTaps.clipped(tips))
    }
}
