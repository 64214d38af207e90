package ch.admin.swisstopo.text

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import androidx.core.content.res.ResourcesCompat
import ch.admin.swisstopo.R

/**
 * Anti-aliased text paint in the app font (bold or light) with tabular figures, so numbers keep
 * their width as they change. In the layout editor ([inEditMode]) the system font is used.
 */
class NumericTextPaint(context: Context, inEditMode: Boolean, bold: Boolean) : TextPaint(Paint.ANTI_ALIAS_FLAG) {
    init {
        typeface = if (inEditMode) {
            if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        } else {
            ResourcesCompat.getFont(context, if (bold) R.font.inter_bold else R.font.inter_light)
        }
        fontFeatureSettings = "tnum"
    }
}
