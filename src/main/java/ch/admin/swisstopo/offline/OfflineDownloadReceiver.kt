package ch.admin.swisstopo.offline

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import c4.a_2

class OfflineDownloadReceiver : BroadcastReceiver() {

    override fun onReceive(
        context: Context,
        actionIntent: Intent
    ) {
        // Only the action is forwarded to OfflineDownloadService. Extras from the received intent
        // are not copied.
        val intent = Intent(context, OfflineDownloadService::class.java)
        intent.action = actionIntent.action
        a_2.l(context, intent)
    }
}
