/*
 * Binds a label row: a title from a string resource, an optional text line, and an optional URL.
 * The URL is shown either as an underlined button that opens it with a view intent, or as plain
 * link text. bind hides every optional view first, so a recycled holder shows no text, button or
 * link left visible by an earlier item.
 */
package app.rennoro.items

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import ch.admin.swisstopo.R
import recycler.ItemViewHolder
import recycler.ListItem

class LabelItem(
    val titleRes: Int,
    private val text: String? = null,
    private val urlName: String? = null,
    private val url: String? = null,
) : ListItem() {
    override fun bind(viewHolder: ItemViewHolder) {
        val title = viewHolder.findView(R.id.rennoro_detail_label_title) as TextView
        val text = viewHolder.findView(R.id.rennoro_detail_label_text) as TextView
        val link = viewHolder.findView(R.id.rennoro_detail_label_link) as TextView
        val button = viewHolder.findView(R.id.rennoro_detail_label_button) as TextView

        title.text = viewHolder.containerView.context.getText(titleRes)
        text.isGone = true
        button.isGone = true
        link.isGone = true

        this.text?.let {
            text.text = it
            text.isGone = false
        }

        url?.let {
            // A non-empty urlName selects the button; a null or empty name falls through to
            // showing the raw URL as link text.
            urlName?.let { name ->
                if (name.isNotEmpty()) {
                    button.isGone = false
                    button.paintFlags = button.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    button.text = name
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                    button.setOnClickListener { openLink(viewHolder, intent, it) }
                    // Leaves bind early so the plain link stays hidden when the button is used.
                    return
                }
            }

            link.apply {
                this.text = it
                isGone = false
            }
        }
    }

    override fun layoutId() = R.layout.item_rennoro_label

    companion object {
        fun openLink(viewHolder: ItemViewHolder, intent: Intent, view: View) {
			// The intent goes out without a chooser; if no installed app can handle the URL,
			// startActivity throws ActivityNotFoundException.
			ContextCompat.startActivity(viewHolder.context, intent, null)
        }
    }
}
