/*
 * Exports the shown location in the chosen format to a cache file and opens a share chooser with a
 * content URI to that file. The folder and file path are set up before the checks. If the detail,
 * the location, the shared id or the export content is missing, the job ends with no share.
 */
package app.location2

import android.content.Intent
import androidx.core.content.FileProvider
import app.storage.ExportFormat
import app.util2.FileHelper
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Exports the current location and offers the file through a share chooser.
class ShareWaypointsJob(
    private val fragment: LocationDetailBottomSheetFragment,
    private val fileName: String,
    private val format: ExportFormat,
    private val chooserTitle: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val folder = File(fragment.requireContext().externalCacheDir, "share/waypoints")
        folder.mkdirs()
        val file = File(folder, fileName)
        val detail = fragment.locationDetail ?: return
        val location = detail.location ?: return
        // The shared database id is converted with toLong() for the export lookup.
        val id = location.sharedLibFavDbId ?: return
        val content = fragment.favoritesViewModel.getLocationForExport(format, id.toLong()) ?: return
        FileHelper.writeToFile(content, file)
        // The authority must name a FileProvider whose configured paths cover this cache folder,
        // or getUriForFile throws.
        val uri = FileProvider.getUriForFile(fragment.requireContext(), "ch.admin.swisstopo.fileprovider", file)
        val intent = Intent("android.intent.action.SEND")
        intent.type = format.mimeType
        // The file is attached as a content URI stream, not as raw data.
        intent.putExtra("android.intent.extra.STREAM", uri)
        fragment.startActivity(Intent.createChooser(intent, chooserTitle))
    }
}
