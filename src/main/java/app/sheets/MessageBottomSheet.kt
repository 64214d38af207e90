/*
 * Shows one Message in a bottom sheet. newInstance stores the message in the arguments bundle,
 * onCreate reads it back into message, and onViewCreated fills the title, body and optional link
 * with text picked by the language_key string resource. The delete button, shown only for
 * dismissible messages, asks the activity-scoped ConfigViewModel to dismiss the message and then
 * hides the sheet. The peek height is measured from the drag indicator and message_mitteilung
 * views, and the half-expanded ratio is whatever setSheetHeightRatio last stored.
 */
package app.sheets

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import ch.admin.swisstopo.R
import app.extensions.getLocalizedText
import ch.admin.swisstopo.common.BottomSheetFragment
import home.ConfigViewModel
import ch.admin.swisstopo.home.Message
import com.google.android.material.bottomsheet.BottomSheetBehavior

class MessageBottomSheet : BottomSheetFragment(R.layout.fragment_message_bottom_sheet) {

    private val viewModel by activityViewModels<ConfigViewModel>()

    lateinit var message: Message

    /**
     * Starts at 0.5 until setSheetHeightRatio overwrites it, and getHalfExpandedRatio returns it.
     */
    private var slideOffset: Float = 0.5f

    override fun getBottomInsetPx(): Int? {
        run {
            // Returns null when the indicator is not in the layout. Otherwise it adds each view's
            // height to its top and bottom margins. For example, a 24 px indicator with 8 px
            // margins gives 40, and a 60 px text with a 16 px bottom margin gives 76, for 116.
            // Heights read before layout are 0.
            val bottomSheetDragIndicator = findView<ImageView>(R.id.bottom_sheet_drag_indicator) ?: return null
            val mitteilungstext = findView<TextView>(R.id.message_mitteilung)
            val dragmarginParams = bottomSheetDragIndicator.layoutParams as? ViewGroup.MarginLayoutParams
            val dragheight = bottomSheetDragIndicator.height + (dragmarginParams?.topMargin ?: 0) + (dragmarginParams?.bottomMargin ?: 0)
            val textMarginParams = mitteilungstext.layoutParams as? ViewGroup.MarginLayoutParams
            val textheight = mitteilungstext.height + (textMarginParams?.topMargin ?: 0) + (textMarginParams?.bottomMargin ?: 0)
            return dragheight + textheight
        }
    }

    override fun getDefaultSheetState(): Int = BottomSheetBehavior.STATE_EXPANDED

    /**
     * The collapsed sheet shows exactly the indicator and text block measured above.
     */
    override fun getBasePeekHeight(): Int? = getBottomInsetPx()

    override val hasCloseButton: Boolean
        get() = true

    override fun getHalfExpandedRatio(): Float = slideOffset

    override fun getMaxSlideRatio(): Float = 1.0f

    override fun setSheetHeightRatio(sheetHeightRatio: Float) {
        slideOffset = sheetHeightRatio
    }

    companion object {
        private const val ARG_MESSAGE = "ARG_MESSAGE"

        fun newInstance(message: Message): MessageBottomSheet {
            return MessageBottomSheet().apply {
                arguments = bundleOf(
                    ARG_MESSAGE to message
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // message is only set here from the argument, so the sheet has to be built through
        // newInstance before onViewCreated reads it.
        message = requireArguments().getParcelable<Message>(ARG_MESSAGE) ?: return
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // texts
        val languageKey = getString(R.string.language_key)
        val title = view.requireViewById<TextView>(R.id.message_title)
        title.text = message.title.getLocalizedText(languageKey)
        val mitteilungstext = view.requireViewById<TextView>(R.id.message_text)
        mitteilungstext.text = message.content.getLocalizedText(languageKey)
        val linkTitle = view.requireViewById<TextView>(R.id.message_link)
        val bottomSheetLinkTitle = message.urlTitle?.getLocalizedText(languageKey)
        val bottomSheetLinkValue = message.url?.getLocalizedText(languageKey)
        // The link stays hidden unless both its localized title and URL are non-blank.
        linkTitle.visibility = if (bottomSheetLinkTitle.isNullOrBlank() || bottomSheetLinkValue.isNullOrBlank()) View.GONE else View.VISIBLE
        linkTitle.text = bottomSheetLinkTitle
        linkTitle.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(bottomSheetLinkValue))
            // Starts the activity only when some app can handle the URL, so a link with no handler
            // does nothing.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(intent)
            }
        }
        
        val bottomSheetButtonDelete = view.requireViewById<Button>(R.id.message_button_delete)
        // Non-dismissible messages get no delete button.
        bottomSheetButtonDelete.visibility = if (message.isDismissible) View.VISIBLE else View.GONE
        bottomSheetButtonDelete.setOnClickListener {
            viewModel.dismissMessage(requireContext(), message.id)
            hideSheet()
        }

        // Show the bottom sheet on open
        applyState(BottomSheetBehavior.STATE_HALF_EXPANDED)

    }

}
