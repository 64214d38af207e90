/*
 * Turns hex colour strings into Compose colours, and turns HTML into an AnnotatedString whose
 * links report their URL. parseHtml renders the HTML to a Spanned, keeps its plain text, then puts
 * each URLSpan back as a clickable link over the same character range.
 */
package app.format

import android.text.Html
import android.text.Spanned
import android.text.style.URLSpan
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles

internal fun String.parseColor(): Color {
    val colorString = this.removePrefix("#")
    // Six or fewer hex digits get full alpha OR-ed in, so "#336699" becomes 0xFF336699; eight
    // digits keep their own alpha byte.
    val colorLong = if (colorString.length > 6) colorString.toLong(16) else colorString.toLong(16) or 0x00000000ff000000L
    return Color(colorLong)
}

internal fun String.parseHtml(
    spanStyle: SpanStyle,
    onUrlClicked: (String) -> Unit
): AnnotatedString {
    // Turn newlines into HTML line breaks
    val input = replace("\n", "<br>")
    val spanned: Spanned = Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY)

    // Only the text is copied, so styling other than links is dropped.
    val builder = AnnotatedString.Builder(spanned.toString())
    spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach {
        val start = spanned.getSpanStart(it)
        val end = spanned.getSpanEnd(it)
        builder.addLink(
            LinkAnnotation.Url(it.url, TextLinkStyles(spanStyle)) { link ->
                handleLinkClick(link, onUrlClicked)
            },
            start,
            end
        )
    }
    return builder.toAnnotatedString()
}

private fun handleLinkClick(
    link: LinkAnnotation,
    onUrlClicked: (String) -> Unit
) {
    // Link annotations that are not Url are ignored.
    val linkAnnotation = link as? LinkAnnotation.Url ?: return
    onUrlClicked(linkAnnotation.url)
}
