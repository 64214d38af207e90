/*
 * Collects the drawable and string resource ids of the recording notification and its channel in
 * two objects, so they can be read by name as plain Int values.
 */
package tracker

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ch.admin.swisstopo.R

/** Icons of the recording notification. */
object NotificationIcons {
    @DrawableRes val smallIcon: Int = R.drawable.ic_tracking_notification
    @DrawableRes val pauseIcon: Int = R.drawable.ic_tracking_pause
    @DrawableRes val resumeIcon: Int = R.drawable.ic_tracking_resume
}

/** Texts of the recording notification and its channel. */
object NotificationStrings {
    @StringRes val channelName: Int = R.string.tracking_notification_channel
    @StringRes val trackingTitle: Int = R.string.tracking_notification_title
    @StringRes val trackingText: Int = R.string.tracking_notification_text
    @StringRes val pausedTitle: Int = R.string.tracking_notification_paused_title
    @StringRes val pausedText: Int = R.string.tracking_notification_paused_text
    @StringRes val noMovementTitle: Int = R.string.tracking_notification_no_movement_title
    @StringRes val noMovementText: Int = R.string.tracking_notification_no_movement_text
    @StringRes val pauseAction: Int = R.string.tracking_notification_pause
    @StringRes val resumeAction: Int = R.string.tracking_notification_resume
}
