package ch.admin.swisstopo.augmentedreality

import android.Manifest
import android.app.ActivityManager
import android.content.pm.ActivityInfo
import android.content.pm.ConfigurationInfo
import android.os.Bundle
import android.content.pm.PackageInfo
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ar.math.ArMode
import app.network.ArPoiServiceController
import app.prilania.TextureType
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.augmentedreality.util.models.PoiType
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A1: the AR/VR/3D view (ArActivity with ArFragmentOpenGl), from the 3D button and from a sheet's AR arguments. */
@RunWith(RobolectricTestRunner::class)
class ArViewTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun map3dButtonOpensTheArViewWhichClosesWithoutAnArCoreDevice() {
        val prefs = AppPreferences.get(app)
        prefs.setOnboardingFinished()
        prefs.markArOnboardingFinished(ArMode.MAP_3D)
        // The device side of the gate: GL ES 3, ARCore installed, camera allowed.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = "com.google.ar.core"
            longVersionCode = 1_000_000_000L
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.ar.core"; enabled = true }
        })
        // What the ARCore library's manifest adds to the app's when merged (this build does not merge library manifests).
        packages.getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle().apply {
            putInt("com.google.ar.core.min_apk_version", 261960000)
            putString("com.google.ar.core", "optional")
        }
        packages.addOrUpdateActivity(ActivityInfo().apply { name = "com.google.ar.core.InstallActivity"; packageName = app.packageName })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, main.requireViewById<View>(R.id.main_ar_button_group).visibility)
        main.requireViewById<View>(R.id.main_button_3d_map).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ArActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(ArActivity::class.java, intent).create().start()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.ar_fragment_container) as ArFragmentOpenGl
        assertEquals(ArMode.MAP_3D, fragment.arMode)
        assertTrue(fragment.isVrOrMap3d)
        // No ARCore session can be made on this host: the view closes, as on a device without AR.
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun aPickedPoiOpensTheArPoiSheet() {
        val viewer = Lv95Coordinate(2600000.0, 1200000.0, 560.0)
        // The POI sheet's form of the arguments (VR at the POI).
        val arguments = ArActivity.Arguments(viewer, 560.0, mode = ArMode.VR, textureType = TextureType.LUFTBILD)
        val controller = Robolectric.buildActivity(ArActivity::class.java, ArActivity.createIntent(app, arguments)).create().start()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.ar_fragment_container) as ArFragmentOpenGl

        // A peak as the stand-in server serves it, in the scene's coordinates (as the scene hands it on a tap).
        val peak = runBlocking { ArPoiServiceController.getInstance(app).getArPoisOfType(listOf(PoiType.PEAK)) }.first()
        fragment.selectPoi(peak.copy(coordinate = Lv95Coordinate(peak.coordinate.east - 2672500.0, peak.coordinate.north - 1187500.0, peak.coordinate.elevation)))
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
        assertTrue(sheet is ArPoiDetailSheet)
        assertEquals(peak.label, sheet!!.requireView().requireViewById<TextView>(R.id.ar_poi_detail_title).text.toString())
    }
}
