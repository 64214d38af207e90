/*
 * Content-picker contract that filters by a list of MIME types instead of the single type
 * GetContent takes.
 */
package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts

class MimeTypeContract(val mimeTypes: List<String>) : ActivityResultContracts.GetContent() {
    override fun createIntent(context: Context, input: String): Intent {
        val intent = super.createIntent(context, input)
        // Overrides the type super set from input, so the wildcard plus EXTRA_MIME_TYPES decides
        // what can be picked.
        intent.setType("*/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())

        return intent
    }
}
