/*
 * Sets the notification text both as the collapsed content and as big-text style, so long text
 * shows in full when the notification is expanded.
 */
package support

import androidx.core.app.NotificationCompat

fun NotificationCompat.Builder.withText(text: String) = apply {
    setContentText(text)
    setStyle(NotificationCompat.BigTextStyle().bigText(text))
}
