/*
 * Converts an HTML string to styled text in legacy spacing mode.
 */
package app.util2

import android.text.Html
import android.text.Spanned

object HtmlUtil {
    fun parseHtml(htmlString: String): Spanned =
        Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
}
