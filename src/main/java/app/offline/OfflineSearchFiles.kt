package app.offline

import android.content.Context
import java.io.File

/** Name of the downloaded search database file of this type (also the name asked for on the server). */
fun OfflineSearchType.getFileName(): String = when (this) {
    OfflineSearchType.SWISSNAMES -> "swissnames.sqlite"
    OfflineSearchType.ADDRESSES -> "addresses.sqlite"
}

/** The downloaded search database file of this type, or null when it has not been downloaded. */
fun OfflineSearchType.getFile(context: Context): File? =
    File(File(context.filesDir, "offline_search"), getFileName()).takeIf { it.isFile }
