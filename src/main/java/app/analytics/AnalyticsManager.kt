package app.analytics

import android.content.Context
import telmeto.TelmeTo
import telmeto.TelmeToOptions
import app.storage.AppPreferences

object AnalyticsManager {
    fun initialize(applicationContext: Context) {
        // Consent is granted only when the stored preference is exactly true; null or false starts
        // without consent.
        TelmeTo.init(
            applicationContext = applicationContext,
            options = TelmeToOptions(
                userId = "exampleapp",
                serverUrl = "https://insights.example",
                appVersion = "1.25.0",
                0,
            ),
            consent = AppPreferences.from(applicationContext).analyticsEnabled == true
        )
    }

    fun setTrackingEnabled(enabled: Boolean) {
        // Only forwards to TelmeTo; nothing here writes the stored preference.
        TelmeTo.setEnabled(enabled)
    }

    fun trackEvent(event: AnalyticsEvent) {
        TelmeTo.trackEvent(
            name = event.key,
            sampleRate = event.sampleRate,
            fields = event.fields,
            tags = event.tags
        )
    }
}
