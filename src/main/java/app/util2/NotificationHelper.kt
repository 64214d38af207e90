package app.util2

import android.Manifest
import android.app.AlertDialog
import android.app.Notification
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ch.admin.swisstopo.R
import notification.NotificationType
import kotlin.math.roundToInt

/**
 * Builds the app's notifications (creating their channel first) and asks for the notification
 * permission.
 */
object NotificationHelper {

    /** Called when the user declines the notification permission prompt. */
    fun interface CancelListener {
        fun cancel()
    }

    /**
     * Creates the channel of [type] if needed and builds a notification with [title], an optional
     * [subtitle], a determinate progress bar when [progress] (0..1) is given and the [actions].
     */
    fun buildNotification(
        context: Context,
        type: NotificationType,
        title: String,
        subtitle: String? = null,
        progress: Float? = null,
        actions: List<NotificationCompat.Action> = emptyList(),
    ): Notification {
        createChannel(context, type)
        val builder = NotificationCompat.Builder(context, type.channelId)
            .setSmallIcon(R.drawable.ic_tracking_notification)
            .setContentTitle(title)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
        subtitle?.let { builder.setContentText(it) }
        if (progress != null) {
            builder.setProgress(100, (progress.coerceIn(0f, 1f) * 100).roundToInt(), false)
        }
        actions.forEach { builder.addAction(it) }
        return builder.build()
    }

    private fun createChannel(context: Context, type: NotificationType) {
        val channel = NotificationChannelCompat.Builder(type.channelId, type.importance)
            .setName(context.getString(type.channelNameRes))
            .build()
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    /**
     * Asks for POST_NOTIFICATIONS. When the user was asked before, a dialog explains why first;
     * declining it calls [cancelListener].
     */
    fun requestNotificationPermission(
        context: Context,
        hasRequestedPermission: Boolean,
        permissionLauncher: ActivityResultLauncher<String>,
        cancelListener: () -> Unit,
    ) {
        if (!hasRequestedPermission) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.notification_permission_title)
            .setMessage(R.string.notification_permission_text)
            .setPositiveButton(R.string.notification_permission_allow) { dialog, _ ->
                dialog.dismiss()
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            .setNegativeButton(R.string.notification_permission_not_now) { dialog, _ ->
                dialog.dismiss()
                cancelListener()
            }
            .setOnCancelListener { cancelListener() }
            .show()
    }

    /** The same request with the rationale flag and listener under the tracking screen's names. */
    fun requestNotificationPermission(
        context: Context,
        showRationale: Boolean,
        launcher: ActivityResultLauncher<String>,
        cancelListener: CancelListener,
    ) = requestNotificationPermission(
        context = context,
        hasRequestedPermission = showRationale,
        permissionLauncher = launcher,
        cancelListener = { cancelListener.cancel() },
    )
}
