/*
 * Returns the window height in pixels. On Android R and later it comes from the current window
 * metrics bounds, and on older releases from the default display's metrics.
 */
package app.util2

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics

fun Activity.getScreenHeight(): Int {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return windowManager.currentWindowMetrics.bounds.height()
    }

    return DisplayMetrics().let {
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(it)
        it.heightPixels
    }
}
