/*
 * Binds one PDF row that shows the day, date and time, plus an underlined "PDF" link that is
 * visible only when a URL is present. Clicking the link hands that URL to the PdfClickListener
 * supplied with the item, through handlePdfClick.
 */
package app.rennoro.items

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import ch.admin.swisstopo.R
import recycler.ItemViewHolder
import recycler.ListItem

class PdfItem(private val day: String, private val date: String, private val time: String, private val url: String?, val onPdfClickListener: PdfClickListener) : ListItem() {
    override fun bind(viewHolder: ItemViewHolder) {
        (viewHolder.findView(R.id.rennoro_detail_pdf_day) as TextView).apply { text = day }
        (viewHolder.findView(R.id.rennoro_detail_pdf_date) as TextView).apply { text = date }
        (viewHolder.findView(R.id.rennoro_detail_pdf_time) as TextView).apply { text = time }
        (viewHolder.findView(R.id.rennoro_detail_pdf_link) as TextView).apply {
            // Hidden first so a recycled row whose URL is null does not keep a link shown by an
            // earlier bind.
            isGone = true
            url?.let {
                isGone = false
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                text = "PDF"
                // Here it is the non-null URL captured by let, and view is the clicked TextView.
                setOnClickListener { view -> handlePdfClick(onPdfClickListener, it, view) }
            }
        }
    }

    override fun layoutId() = R.layout.item_rennoro_pdf

    interface PdfClickListener {
        fun onPdfClick(url: String)
    }

    companion object {
        fun handlePdfClick(pdfClickListener: PdfClickListener,url: String, view: View) {
            pdfClickListener.onPdfClick(url)
        }
    }
}
