/*
 * Sets up crash reporting so that events leave the device only while the analytics opt-in flag is
 * on, and never carry breadcrumbs, traces or auto sessions. initialize reads the flag from
 * preferences, and setEnabled can change it later. filterEvent checks the flag on every event, so
 * a change takes effect without reinitializing.
 */
package app.analytics

import android.content.Context
import app.storage.AppPreferences
import io.sentry.Breadcrumb
import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.App
import io.sentry.protocol.Device

object SentryInitializer {

    private var enabled: Boolean = false

    fun initialize(context: Context) {
        enabled = AppPreferences.from(context).getAnalyticsEnabled() == true
        SentryAndroid.init(context, ::configureOptions)
    }

    private fun configureOptions(options: SentryAndroidOptions) {
        options.setEnableAutoSessionTracking(false)
        options.setAttachStacktrace(false)
        options.setTracesSampleRate(0.0)
        options.setEnvironment("prod")
        options.setBeforeSend(::filterEvent)
        options.setBeforeBreadcrumb(::filterBreadcrumb)
    }

    /**
     * Returning null drops the event, so while the flag is off nothing is sent.
     */
    private fun filterEvent(event: SentryEvent, hint: Hint): SentryEvent? {
        return if (enabled) {
            // clear user, app and device details before the event is sent
            event.user?.id = null
            (event.contexts.get("app") as App?)?.deviceAppHash = null
            (event.contexts.get("device") as Device?)?.id = null
            event
        } else null
    }

    /**
     * Returning null discards every breadcrumb, whatever the flag says.
     */
    private fun filterBreadcrumb(breadcrumb: Breadcrumb, hint: Hint): Breadcrumb? = null

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

}
