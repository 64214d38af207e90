/*
 * Sets up the app process when it is created. It loads the shared native library, starts analytics
 * and Sentry, points SQLite temp files at the cache directory, and then initializes the map and
 * other libraries in a fixed order. A process-wide lifecycle observer keeps the companion's
 * enabled flag in step with foreground and background. A deliberately crashing menu action is
 * handed to the crash-reporting setup.
 */
package ch.admin.swisstopo

import app.analytics.AnalyticsManager
import app.analytics.SentryInitializer
import android.app.Application
import android.system.Os
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import ch.ubique.begleiter.shared.BegleiterModule
import crashreporting.CrashReporting
import app.ui.element.Element
import app.ui.element.ElementListener
import app.garrovan.GarroVanLibrary
import startup.MapLibraryInitializer

class SwisstopoApplication : Application() {

  override fun onCreate() {
    super.onCreate()

    System.loadLibrary("swisstopo_app_shared")
    AnalyticsManager.initialize(applicationContext)
    SentryInitializer.initialize(applicationContext)

    // The variable is set, overwriting any existing value, before the later initializers run, so
    // anything they start in this process sees it.
    Os.setenv("SQLITE_TMPDIR", applicationContext.cacheDir.absolutePath, true)
    MapLibraryInitializer.initialize()

    GarroVanLibrary.load()
    BegleiterModule.initialize()

    ProcessLifecycleOwner.get().lifecycle.addObserver(AppVisibilityObserver())

    setupCrashTestMenu()
  }

  companion object {

    // True while the app is in the background.
    var enabled = false

    fun triggerTestCrash() {
      throw Exception("crash me clicked")
    }

    private fun configureCrashReporting(
        crashMeElement: Element,
        listener: ElementListener,
    ) {
      listener.onHighlightedIds {
        setOf("STORED_SHARED_PREFERENCES", "ch.ubique.android.telmeto")
      }
      listener.onElement(crashMeElement)
    }
  }

  private fun setupCrashTestMenu() {
    val crashMeElement: Element = Element.ActionElement(label = "Crash App") {
      triggerTestCrash()
    }
    CrashReporting.setup(this, false) {
      configureCrashReporting(crashMeElement, this)
    }
  }

  /**
   * Bound to the whole process lifecycle, so onStart and onStop fire for the app as a unit rather
   * than for single activities.
   */
  private class AppVisibilityObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
      enabled = false
    }

    override fun onStop(owner: LifecycleOwner) {
      enabled = true
    }
  }
}
