package app.util2

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File

/**
 * Small file writes for sharing: text, bitmaps and copies of content URIs.
 */
object FileHelper {

    /** Writes [content] to [file] (UTF-8), creating its folder; replaces an existing file. */
    fun writeToFile(content: String, file: File) {
        file.parentFile?.mkdirs()
        file.writeText(content)
    }

    /** Saves [bitmap] to [file], as JPEG for a .jpg/.jpeg name and PNG otherwise. */
    fun saveBitmap(bitmap: Bitmap, file: File) {
        file.parentFile?.mkdirs()
        val format = if (file.extension.lowercase() in setOf("jpg", "jpeg")) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        file.outputStream().use { bitmap.compress(format, 90, it) }
    }

    /** Copies the content behind [uri] into [target] and returns [target]. */
    fun copyUriToFile(context: Context, uri: Uri, target: File): File {
        target.parentFile?.mkdirs()
        context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
        return target
    }
}
