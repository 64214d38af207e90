/*
 * Builds a semicolon-separated user agent from the package, version, platform and SDK level.
 */
package app.util2

import android.content.Context
import android.os.Build

object UserAgent {
    fun buildUserAgent(context: Context) = "${context.packageName};1.25.0" + ";Android;${Build.VERSION.SDK_INT}"
}
