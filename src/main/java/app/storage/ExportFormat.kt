package app.storage

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import ch.admin.swisstopo.app.shared.database.FileType

/**
 * File format of exported tours and places; the enum name is what the settings store.
 * [value] is the native database's file type, [extension] the file name ending without the dot.
 */
enum class ExportFormat(val value: FileType, val extension: String, val mimeType: String) {
    GPX(FileType.GPX, "gpx", "application/gpx+xml"),
    KML(FileType.KML, "kml", "application/vnd.google-earth.kml+xml"),
    ;

    companion object {
        /**
         * The format of a picked or opened file: from its MIME type, else from the ending of its
         * display name or path. Null when neither tells.
         */
        fun fromUri(context: Context, uri: Uri): ExportFormat? {
            val type = context.contentResolver.getType(uri)
            entries.firstOrNull { it.mimeType == type }?.let { return it }
            val name = try {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
            } catch (e: Exception) {
                null
            } ?: uri.lastPathSegment ?: return null
            return entries.firstOrNull { name.endsWith(".${it.extension}", ignoreCase = true) }
        }
    }
}
