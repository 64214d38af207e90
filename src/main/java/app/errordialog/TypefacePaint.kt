/*
 * Builds an anti-aliased Paint with the bundled Inter font, bold or light. When inEditMode is true
 * it uses the platform bold typeface for bold and leaves Paint's default otherwise.
 */
package app.errordialog

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import ch.admin.swisstopo.R
import androidx.core.content.res.ResourcesCompat

internal class TypefacePaint(context: Context, inEditMode: Boolean, bold: Boolean) : Paint(Paint.ANTI_ALIAS_FLAG) {
    init {
        when (inEditMode) {
            true -> when (bold) {
                true -> typeface = Typeface.DEFAULT_BOLD
                false -> Unit
            }

            else -> typeface = ResourcesCompat.getFont(context, if (bold) R.font.inter_bold else R.font.inter_light)
        }
    }
}
