package telmeto

import android.content.Context
import androidx.annotation.RestrictTo
import tracking.EventField
import tracking.SampleInterval

object TelmeTo {
    /**
     * Stays null until init, and nothing resets it, so init can succeed only once per process.
     */
    private var client: TelmeToImpl? = null

    @get:RestrictTo(RestrictTo.Scope.LIBRARY)
    internal val options: TelmeToOptions
        get() = getClient().options

    /**
     * Initializes the SDK. Throws an exception if it was already initialized.
     */
    @JvmStatic
    fun init(context: Context, options: TelmeToOptions, isEnabled: Boolean) {
        // A second init throws IllegalArgumentException and keeps the first client and its
        // options.
        client?.let {
            throw IllegalArgumentException("TelmeTo SDK was already initialized")
        }

        // Keeping only the application context stops an Activity passed here from being retained
        // by this singleton.
        client = TelmeToImpl(context.applicationContext, options, isEnabled)
    }

    /**
     * Enables or disables tracking telemetry
     */
    @JvmStatic
    fun setEnabled(isEnabled: Boolean) {
        getClient().setEnabled(isEnabled)
    }

    /**
     * Creates a telemetry event item.
     *
     * @param key The key of this event
     * @param sampleRate The sampling interval of this event
     * @param fields The fields of this event
     * @param tags Dynamic tags for the event
     * @param skipInitialBackdate Whether the initial backdating of the event is skipped
     */
    @JvmStatic
    fun trackEvent(
        key: String,
        sampleRate: SampleInterval = SampleInterval.INSTANT,
        fields: List<EventField<*>> = emptyList(),
        tags: Map<String, String> = emptyMap(),
        skipInitialBackdate: Boolean = false,
    ) {
        getClient().trackCustomEvent(key, sampleRate, fields, tags, skipInitialBackdate)
    }

    /**
     * @return Gets the created instance or throws an exception
     */
    private fun getClient(): TelmeToImpl {
        // Every call except init throws IllegalArgumentException when made before init.
        return requireNotNull(client) {
            "TelmeTo SDK not initialized"
        }
    }
}
