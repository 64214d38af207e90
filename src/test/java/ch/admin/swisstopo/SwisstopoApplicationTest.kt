package ch.admin.swisstopo

import android.app.Activity
import app.ui.element.Element
import crashreporting.CrashReporting
import io.sentry.Sentry
import maplib.MapLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import telmeto.TelmeTo
import telmeto.TelmeToOptions
import terrainlib.TerrainLibrary
import java.util.concurrent.TimeUnit

/** The program's start, as the start command runs it: the Application's state after onCreate. */
@RunWith(RobolectricTestRunner::class)
class SwisstopoApplicationTest {

    @Test
    fun onCreateRunsEveryStartUpStep() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SwisstopoApplication)

        // Analytics: the SDK was initialised, and only once.
        val secondInit = assertThrows(IllegalArgumentException::class.java) {
            TelmeTo.init(app, TelmeToOptions("exampleapp", "https://insights.example", "1.25.0", 0), false)
        }
        assertEquals("TelmeTo SDK was already initialized", secondInit.message)

        // Crash reporting runs with the app's options.
        assertTrue(Sentry.isEnabled())
        assertEquals("prod", Sentry.getCurrentScopes().options.environment)

        assertTrue(MapLibrary.isInitialized())
        assertTrue(TerrainLibrary.isInitialized())

        // The crash menu offers "Crash App", and highlights the app's stores.
        assertEquals(listOf("Crash App"), CrashReporting.elements.map { (it as Element.ActionElement).label })
        assertEquals(setOf("STORED_SHARED_PREFERENCES", "ch.ubique.android.telmeto"), CrashReporting.highlightedIds())
        assertThrows(Exception::class.java) { (CrashReporting.elements.single() as Element.ActionElement).onClick() }

        // The process lifecycle observer tells when the app goes to the background.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertFalse(SwisstopoApplication.enabled)
        activity.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(SwisstopoApplication.enabled)
    }
}
