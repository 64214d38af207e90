/*
 * Downloads a URL's bytes into a named file under filesDir/shared and opens such a file in an
 * external PDF viewer. The viewer receives a FileProvider content URI with a read grant rather
 * than a file path, so the file can stay in private storage.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import kotlinx.coroutines.coroutineScope
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL

object PdfUtil {
    suspend fun downloadAndWritePdf(context: Context, urlString: String, filename: String): File = coroutineScope {
        val connection  = URL(urlString).openConnection()
        connection.connect()

        val connectionInputStream: InputStream = BufferedInputStream(connection.getInputStream())

        val sharedDir = File(context.filesDir,"/shared")
        // FileOutputStream cannot create the file unless its parent exists. mkdir only builds this
        // one level under filesDir, and it returns false if the directory already exists.
        sharedDir.mkdir()
        val pdfFile = File(sharedDir, filename)

        // An existing file with the same name is truncated and overwritten. Both streams are
        // closed even when the copy fails.
        connectionInputStream.use {
            FileOutputStream(pdfFile).use { fileOutputStream ->
                val data = ByteArray(1024)
                var count: Int
                // read returns -1 at end of stream, and only count bytes are written because the
                // last chunk is usually partial. For example, 2500 bytes arrive as 1024, 1024 and
                // 452.
                while (connectionInputStream.read(data).also { count = it } != -1) {
                    fileOutputStream.write(data, 0, count)
                }
                fileOutputStream.flush()
            }
        }
        pdfFile
    }

    fun openPdf(context: Context, pdfFile: File) {
        val uri: Uri = FileProvider.getUriForFile(
            context,
            context.applicationContext.packageName.toString() + ".fileprovider",
            pdfFile
        )
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri,"application/pdf")
        // Without this grant, the viewer app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Only start the viewer if an app can handle PDFs
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }


}
