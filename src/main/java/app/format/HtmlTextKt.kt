package app.format

import android.text.Html
import android.text.Spanned
import android.text.style.URLSpan
import rj.E
import rj.O0
import v1.n1_2
import w2.d0_2
import w2.d_2
import w2.i_2
import w2.n0_2

internal fun String.parseColor(): Long {
    val colorString = this.O0("#")
    // Six or fewer hex digits get alpha 0xFF added, e.g. FF0000 becomes 0xFFFF0000; longer strings
    // keep their own alpha.
    val colorLong = if (colorString.length > 6) colorString.toLong(16) else colorString.toLong(16) or 0x00000000ff000000L
    return n1_2.d(colorLong)
}

internal fun String.parseHtml(
    spanStyle: d0_2,
    onUrlClicked: (String) -> Unit
): d_2 {
    // Turn newlines into HTML line breaks
    val input = E("\n", "<br>")
    val spanned: Spanned = Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY)

    val builder = d_2.a_2(spanned.toString())
    // Span offsets index spanned.toString(), so they line up with the builder's text.
    spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach {
        val start = spanned.getSpanStart(it)
        val end = spanned.getSpanEnd(it)
        builder.a(
            i_2.b_2(it.url, n0_2(spanStyle)) { link ->
                handleLinkClick(link, onUrlClicked)
            },
            start,
            end
        )
    }
    return builder.n()
}

private fun handleLinkClick(
    link: i_2,
    onUrlClicked: (String) -> Unit
) {
    val linkAnnotation = link as? i_2.b_2 ?: return
    onUrlClicked(linkAnnotation.c())
}
