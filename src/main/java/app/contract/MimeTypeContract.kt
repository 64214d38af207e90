package app.contract

import android.content.Context
import android.content.Intent
import g.c_2

/**
 * Keeps the parent's intent but replaces its type with a wildcard.
 */
class MimeTypeContract(val mimeTypes: List<String>) : c_2() {
    override fun a(context: Context, input: String): Intent {
        val intent = super.a(context, input)
        intent.setType("*/*")

        return intent
    }
}
