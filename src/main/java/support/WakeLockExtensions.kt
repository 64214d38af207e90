/*
 * Releases the wake lock only while it is held, which avoids the exception that release throws on
 * an unheld lock.
 */
package support

import android.os.PowerManager

fun PowerManager.WakeLock.releaseIfHeld() {
    if (isHeld) {
        release()
    }
}
