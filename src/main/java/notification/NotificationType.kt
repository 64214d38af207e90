package notification

import androidx.annotation.StringRes
import androidx.core.app.NotificationManagerCompat
import ch.admin.swisstopo.R

/**
 * The kinds of notifications the app posts, each with its own channel.
 */
enum class NotificationType(
    val channelId: String,
    @StringRes val channelNameRes: Int,
    val importance: Int,
) {
    /** Progress of offline map and search data downloads (low importance: no sound). */
    DOWNLOAD("offline_download", R.string.notification_channel_download, NotificationManagerCompat.IMPORTANCE_LOW),
}
