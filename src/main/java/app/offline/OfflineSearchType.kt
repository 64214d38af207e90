package app.offline

import android.content.Context
import importer.FileDownloadServiceController
import java.io.File

/**
 * The offline search databases: place names and addresses. Each is one SQLite file, downloaded
 * from [url] into the app's files ("offline_search" folder).
 */
enum class OfflineSearchType(private val fileName: String) {
    SWISSNAMES("swissnames.sqlite"),
    ADDRESSES("addresses.sqlite"),
    ;

    /** Where the database is downloaded from. */
    val url: String
        get() = FileDownloadServiceController.BASE_URL + "offline-search/" + fileName

    fun getFileName(): String = fileName

    /** The file of this database under the folder [path] (for moving the data). */
    fun getDataFile(context: Context, path: String): File = File(File(path, DIRECTORY), fileName)

    /** Where the database is (to be) stored. */
    fun getTargetFile(context: Context): File = File(File(context.filesDir, DIRECTORY), fileName)

    /** The downloaded database, or null while it is not downloaded. */
    fun getFile(context: Context): File? = getTargetFile(context).takeIf { it.exists() && it.length() > 0 }

    fun titleResFor(): Int = labelId()

    companion object {
        const val DIRECTORY = "offline_search"
    }
}
