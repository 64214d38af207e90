package importer

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import app.storage.ExportFormat
import ch.admin.swisstopo.app.shared.database.FileType

/**
 * The file types a tour or places file can be imported from: [key] is the type the native
 * database reads, [format] the export format the tour repository imports.
 */
enum class ImportFileType(val key: FileType, val format: ExportFormat) {
    GPX(FileType.GPX, ExportFormat.GPX),
    KML(FileType.KML, ExportFormat.KML),
}

/** The text of an opened file and its detected type (null when it is neither GPX nor KML). */
data class ImportData(val data: String, val fileType: ImportFileType?)

/**
 * Reads an opened file (content, file or other resolver address) and detects whether it holds
 * GPX or KML: by its root element first, else by its file name's ending.
 */
object FileTypeDetector {

    fun readImportData(uri: Uri, contentResolver: ContentResolver): ImportData {
        val data = try {
            contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        } ?: return ImportData("", null)
        return ImportData(data, detect(data, displayName(uri, contentResolver)))
    }

    fun detect(data: String, fileName: String?): ImportFileType? {
        // Only the start of the file is searched for the root element.
        val head = data.take(4096).lowercase()
        return when {
            head.contains("<gpx") -> ImportFileType.GPX
            head.contains("<kml") -> ImportFileType.KML
            fileName?.lowercase()?.endsWith(".gpx") == true -> ImportFileType.GPX
            fileName?.lowercase()?.endsWith(".kml") == true -> ImportFileType.KML
            else -> null
        }
    }

    private fun displayName(uri: Uri, contentResolver: ContentResolver): String? {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            try {
                contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0)
                    }
                }
            } catch (e: Exception) {
                // Falls back to the address's last segment.
            }
        }
        return uri.lastPathSegment
    }
}
