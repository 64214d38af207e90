package app.util2

import android.Manifest
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import ch.admin.swisstopo.R

/**
 * Asks for the notification permission (Android 13+), showing an explanation first when the
 * system says a rationale is due. Only the members the tracking sheet calls.
 */
object NotificationHelper {

    /** Called when the user declines the explanation instead of going on to the permission prompt. */
    interface CancelListener {
        fun cancel()
    }

    fun requestNotificationPermission(
        context: Context,
        showRationale: Boolean,
        launcher: ActivityResultLauncher<String>,
        cancelListener: CancelListener,
    ) {
        if (!showRationale) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.notification_permission_rationale_title)
            .setMessage(R.string.notification_permission_rationale_message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> cancelListener.cancel() }
            .setOnCancelListener { cancelListener.cancel() }
            .show()
    }
}
