/*
 * Connects app events to the TelmeTo client. initialize must run first with the application
 * context and reads the stored analytics preference to decide whether collection starts enabled.
 * After that, trackEvent unpacks each AnalyticsEvent into TelmeTo's call.
 */
package app.analytics

import android.content.Context
import telmeto.TelmeTo
import telmeto.TelmeToOptions
import app.storage.AppPreferences

object AnalyticsManager {
    fun initialize(applicationContext: Context) {
        // A missing preference counts as disabled, because only an explicit true passes the ==
        // true check.
        TelmeTo.init(
            context = applicationContext,
            options = TelmeToOptions(
                appId = "exampleapp",
                baseUrl = "https://insights.example",
                appVersion = "1.25.0",
                buildNumber = 0,
            ),
            isEnabled = AppPreferences.from(applicationContext).getAnalyticsEnabled() == true
        )
    }

    fun setTrackingEnabled(enabled: Boolean) {
        // Only forwards to TelmeTo; nothing here writes the stored preference.
        TelmeTo.setEnabled(enabled)
    }

    fun trackEvent(event: AnalyticsEvent) {
        TelmeTo.trackEvent(
            key = event.key,
            sampleRate = event.sampleRate,
            fields = event.fields,
            tags = event.tags
        )
    }
}
