package app.view.util

import android.view.View
import android.view.ViewParent

// Returns the view's parent or, when it has none, a ViewParent stored as a tag on the view.
fun View.findViewParent(): ViewParent? {
    return parent ?: run {
        // Falls back to the tag when the view has no parent; a tag of any other type yields null.
        val tag = getTag(ViewTags.viewParent)
        when (tag) {
            is ViewParent -> tag
            else -> null
        }
    }
}
