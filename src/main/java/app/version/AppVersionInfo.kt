/*
 * Builds a semicolon-separated identifier from the package name, the installed versionName or "-",
 * and a fixed app name and version.
 */
package app.version

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object AppVersionInfo {
    fun getAppIdentifier(context: Context): String {
        var pInfo: PackageInfo? = null
        try {
            pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return "${context.packageName};${pInfo?.versionName ?: "-"};openswissmaps;3.7.0"
    }
}
