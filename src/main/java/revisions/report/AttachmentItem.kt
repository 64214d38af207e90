/*
 * Shows one attachment file in a list row as a bitmap preview, with a remove button that hands
 * that same file back to the caller's callback so the caller can drop it.
 */
package revisions.report

import android.view.View
import app.ui.binding.AttachmentPreviewBinding
import app.ui.list.ItemViewHolder
import app.ui.list.ListItem
import app.util2.ImageUtil
import ch.admin.swisstopo.R
import java.io.File

class AttachmentItem(
    private val attachment: File,
    private val onAttachmentRemoveClicked: (File) -> Unit
) : ListItem() {

    override val layoutId = R.layout.item_revision_report_attachment

    override fun bind(viewHolder: ItemViewHolder) {
        val binding = AttachmentPreviewBinding.bind(viewHolder.itemView)
        binding.preview.setImageBitmap(ImageUtil.loadBitmap(attachment))
        binding.remove.setOnClickListener { onAttachmentRemoveClicked(attachment) }
    }

    override fun getItemId(): Long {
        // The id is the path string's hash widened to Long, so two items built for the same path
        // get the same id.
        return attachment.path.hashCode().toLong()
    }
}
