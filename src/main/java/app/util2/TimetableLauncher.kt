/*
 * Picks the first installed package from two candidates. That package then gets a timetable deep
 * link for the given station, with the name URI-encoded, so "Bern Bahnhof" becomes
 * "Bern%20Bahnhof".
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.util.PackageUtil

/**
 * Utility object to provide the correct timetable intent based on the installed SBB Mobile app
 */
object TimetableLauncher {
    fun timetableIntent(context: Context, stationName: String): Intent {
        val packageName = when {
            PackageUtil.isPackageInstalled(context, "ch.sbb.mobile.android.b2c") -> {
                "ch.sbb.mobile.android.b2c"
            }
            PackageUtil.isPackageInstalled(context, "ch.sbb.mobile.android.preview") -> {
                "ch.sbb.mobile.android.preview"
            }
            else -> null
        }

        // If neither package is installed, the store page is opened instead. setPackage(null)
        // keeps the intent implicit, so any app that can handle the URL may open it.
        val url: String = if (packageName == null) {
            "http://play.google.com/store/apps/details?id=ch.sbb.mobile.android.b2c"
        } else {
            "https://app.sbbmobile.ch/timetable?from=${Uri.encode(stationName)}"
        }
        return Intent(Intent.ACTION_VIEW).also {
            it.setPackage(packageName)
            it.data = Uri.parse(url)
        }
    }
}
