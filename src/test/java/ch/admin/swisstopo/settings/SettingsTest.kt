/*
 * Checks that the settings screen is declared in the manifest and that each control writes its
 * choice to AppPreferences. The activity is resolved by its class name through the package
 * manager, then built from that intent. Each click is followed at once by a read of the
 * preferences, with no looper idle in between.
 */
package ch.admin.swisstopo.settings

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import app.storage.AppPreferences
import ch.admin.swisstopo.R
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.CoordinateSystem
import settings.PowerMode

/** S5: the settings screen, opened by its manifest entry, stores each choice. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun settingsScreenStoresUnitsCoordinatesPowerModeAndConsent() {
        val app = RuntimeEnvironment.getApplication()
        // Named by a string rather than a class reference, so resolveActivity checks the manifest
        // entry itself.
        val intent = Intent().setComponent(ComponentName(app, "ch.admin.swisstopo.settings.SettingsActivity"))
        assertTrue(app.packageManager.resolveActivity(intent, 0) != null)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = AppPreferences.get(app)

        // Imperial is clicked first, so going back to metric shows a real change in the stored
        // value.
        activity.requireViewById<RadioButton>(R.id.settings_radio_button_imperial).performClick()
        assertFalse(prefs.isMetricMode)
        activity.requireViewById<RadioButton>(R.id.settings_radio_button_metric).performClick()
        assertTrue(prefs.isMetricMode)

        activity.requireViewById<RadioButton>(R.id.settings_radio_button_wgs84).performClick()
        assertEquals(CoordinateSystem.WGS84, prefs.coordinateSystem)

        // Both switch rows hold a view with the id settings_switch, so the lookup is scoped to the
        // row.
        fun switchIn(rowId: Int) = activity.requireViewById<View>(rowId).requireViewById<SwitchMaterial>(R.id.settings_switch)
        // One click on the battery saver switch must store PowerMode.LOW.
        switchIn(R.id.settings_battery_saver).performClick()
        assertEquals(PowerMode.LOW, prefs.getPowerMode())
        switchIn(R.id.settings_analytics).performClick()
        // One click on the analytics switch must store consent as true.
        assertEquals(true, prefs.getAnalyticsEnabled())
    }
}
