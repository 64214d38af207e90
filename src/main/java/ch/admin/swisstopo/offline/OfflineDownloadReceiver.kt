/*
 * Forwards any received broadcast to OfflineDownloadService, copying only its action, and starts
 * that service as a foreground service.
 */
package ch.admin.swisstopo.offline

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

class OfflineDownloadReceiver : BroadcastReceiver() {

    override fun onReceive(
        context: Context,
        actionIntent: Intent
    ) {
        val intent = Intent(context, OfflineDownloadService::class.java)
        intent.action = actionIntent.action
        ContextCompat.startForegroundService(context, intent)
    }
}
