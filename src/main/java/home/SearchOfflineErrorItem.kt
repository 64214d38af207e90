/*
 * A list item shown when search fails offline: a description followed by a coloured, tappable link
 * text, plus a retry button. Tapping the link calls onClickListener and the button calls
 * onRetryClickListener.
 */
package home

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.list.ItemViewHolder
import app.list.ListItem
import ch.admin.swisstopo.R

class SearchOfflineErrorItem(
    private val descr: String,
    private val link: String,
    private val color: Int,
    private val onRetryClickListener: () -> Unit,
    private val onClickListener: () -> Unit,
) : ListItem() {
    /**
     * A fixed stable id, so every instance of this item is identified as the same row.
     */
    override val stableId: Long get() = 4L
    override val layoutId: Int get() = R.layout.item_search_offline_error

    override fun bind(viewHolder: ItemViewHolder) {
        (viewHolder.findView(R.id.search_offline_error_descr) as TextView).apply {
            // Without a link movement method the TextView would not pass taps on to the
            // ClickableSpan.
            movementMethod = LinkMovementMethod.getInstance()

            val combinedText = "$descr $link"
            val spannableString = SpannableString(combinedText)

            // Make the appended link text clickable
            val linkSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClickListener()
                }
            }

            // Both spans cover only the link after the separating space: for a 7-character descr
            // and a 5-character link they run from index 8 up to 13.
            spannableString.setSpan(
                ForegroundSpan(color),
                descr.length + 1,
                descr.length + link.length + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                linkSpan,
                descr.length + 1,
                descr.length + link.length + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            text = spannableString
        }


        viewHolder.findView<View>(R.id.search_offline_retry_button)
            .setOnClickListener { onRetryClickListener() }
    }

    /**
     * A plain ForegroundColorSpan subclass used to colour the link text.
     */
    class ForegroundSpan(fgColor: Int) : ForegroundColorSpan(fgColor)
}
