/*
 * Wraps an intent in an immutable PendingIntent that starts it as a foreground service.
 */
package support

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object ForegroundServiceIntents {
    @JvmStatic
    fun createForegroundPendingIntent(context: Context, intent: Intent): PendingIntent {
        // The request code is always 0, so intents equal under Intent.filterEquals share one
        // PendingIntent.
        return PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }
}
