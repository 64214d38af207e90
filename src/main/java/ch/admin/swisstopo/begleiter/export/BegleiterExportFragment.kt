/*
 * Shows the size of the companion database file and, on a button tap, shares a copy of it. The
 * button is enabled only when the file exists and is non-empty. export copies the file into a
 * cache subfolder on the IO dispatcher. Back on the main thread, it wraps the copy in a
 * FileProvider URI and starts a share chooser.
 */
package ch.admin.swisstopo.begleiter.export

import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import ch.admin.swisstopo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Exports the companion's database (BegleiterDatabase.sqlite: its tracks and raw locations, as
 * app/storage/BegleiterTracker writes them): a copy in the cache folder is handed to a share
 * chooser through the app's FileProvider.
 */
class BegleiterExportFragment : Fragment(R.layout.fragment_begleiter_export) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val database = requireContext().getDatabasePath(DATABASE_NAME)
        val status = view.requireViewById<TextView>(R.id.begleiter_export_status)
        val button = view.requireViewById<Button>(R.id.begleiter_export_button)
        // A missing file or one of zero bytes counts as no data, which disables the button and
        // shows the empty text.
        val hasData = database.isFile && database.length() > 0
        status.text = if (hasData) {
            getString(R.string.begleiter_export_size, Formatter.formatShortFileSize(requireContext(), database.length()))
        } else {
            getString(R.string.begleiter_export_empty)
        }
        button.isEnabled = hasData
        button.setOnClickListener { export(database) }
    }

    private fun export(database: File) {
        val context = requireContext().applicationContext
        // The coroutine runs in the view's lifecycle scope, so it stops if the view is destroyed
        // before the copy finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            val copy = withContext(Dispatchers.IO) {
                File(context.cacheDir, "begleiter_export/$DATABASE_NAME").also { target ->
                    target.parentFile?.mkdirs()
                    // Overwriting replaces the copy left by an earlier export with the current
                    // file.
                    database.copyTo(target, overwrite = true)
                }
            }
            val uri = FileProvider.getUriForFile(context, "ch.admin.swisstopo.fileprovider", copy)
            // The read grant lets the receiving app open the content URI.
            val send = Intent(Intent.ACTION_SEND)
                .setType("application/x-sqlite3")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(send, getString(R.string.begleiter_export_title)))
        }
    }

    companion object {
        const val DATABASE_NAME = "BegleiterDatabase.sqlite"

        fun newInstance(): BegleiterExportFragment = BegleiterExportFragment()
    }
}
