/*
 * Shows one GesperrteWanderwege, passed in the fragment arguments, as a bottom sheet with title,
 * duration, reason, status and source text in the app language. newInstance stores the object
 * serialized in the arguments, and onViewCreated reads it back, so the sheet has to be created
 * through newInstance. Each text view is hidden when its localized text is null, and each section
 * heading is hidden when every text under it is null. setSheetHeightRatio stores the ratio that
 * getHalfExpandedRatio later returns.
 */
package app.evrovik

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible

import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.gesperrtewanderwege.GesperrteWanderwege

class EvroVikBottomSheet : BottomSheetFragment(R.layout.fragment_gesperrte_wanderwege_bottom_sheet) {
    companion object {
        private const val ARG_GESPERRTE_WANDERWEGE = "ARG_GESPERRTE_WANDERWEGE"

        fun newInstance(
            gesperrteWanderwege: GesperrteWanderwege
        ) = EvroVikBottomSheet().apply {
            // Adds to any arguments bundle already set instead of replacing it.
            arguments = (arguments ?: Bundle()).apply {
                putSerializable(ARG_GESPERRTE_WANDERWEGE, gesperrteWanderwege)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        // If the key holds an object of another type, the cast throws ClassCastException instead
        // of the IllegalArgumentException below.
        @Suppress("DEPRECATION", "KotlinRedundantDiagnosticSuppress")
        val gesperrteWanderwege = (bundle?.get(ARG_GESPERRTE_WANDERWEGE)
            ?: throw IllegalArgumentException("Argument '$ARG_GESPERRTE_WANDERWEGE' not found")) as GesperrteWanderwege
        // The key is read from a string resource, so it follows the resource configuration that is
        // active.
        val appLangKey = getString(R.string.language_key)

        val titleString = gesperrteWanderwege.title?.localizedText(appLangKey)
        findView<TextView>(R.id.gesperrte_wanderwege_title).run {
            text = titleString
            isVisible = titleString != null
        }

        val durationTitle = findView<View>(R.id.gesperrte_wanderwege_duration_title)
        val durationText = findView<TextView>(R.id.gesperrte_wanderwege_duration_text)
        val durationString = gesperrteWanderwege.duration?.localizedText(appLangKey)
        durationText.run {
            text = durationString
            isVisible = durationString != null
        }
        // The duration heading follows its single text, so a null duration hides the whole
        // section.
        durationTitle.isVisible = durationString != null

        val reasonTitle = findView<View>(R.id.gesperrte_wanderwege_reason_title)
        val reasonText1 = findView<TextView>(R.id.gesperrte_wanderwege_reason_text_1)
        val reasonText2 = findView<TextView>(R.id.gesperrte_wanderwege_reason_text_2)
        val reasonText1String = gesperrteWanderwege.reason?.localizedText(appLangKey)
        val reasonText2String = gesperrteWanderwege.description?.localizedText(appLangKey)
        reasonText2.run {
            text = reasonText2String
            isVisible = reasonText2String != null
        }
        reasonText1.run {
            text = reasonText1String
            isVisible = reasonText1String != null
        }
        // The heading stays visible when either the reason or the description has text, for
        // example a description without a reason.
        reasonTitle.isVisible = reasonText1String != null || reasonText2String != null

        val statusTitle = findView<View>(R.id.gesperrte_wanderwege_status_title)
        val statusText = findView<TextView>(R.id.gesperrte_wanderwege_status_text)
        val statusString = gesperrteWanderwege.state?.localizedText(appLangKey)
        statusText.run {
            text = statusString
            isVisible = statusString != null
        }
        statusTitle.isVisible = statusString != null

        // This view is never hidden: when the provider has no localized text, the view keeps
        // whatever text the layout gives it.
        findView<TextView>(R.id.gesperrte_wanderwege_source_text).run {
            val sourceString = gesperrteWanderwege.contentProvider?.localizedText(appLangKey)
            if (sourceString != null) {
                text = sourceString
            }
        }
    }

    private val isDraggable = true
    /**
     * The value is a constant true, so a close button is always requested.
     */
    override fun hasCloseButton() = isDraggable

    /**
     * The half-expanded ratio defaults to 0.5 until setSheetHeightRatio is called.
     */
    private var peekHeight = 0.5f
    override fun setSheetHeightRatio(height: Float) {
        this.peekHeight = height
    }

    override fun getBasePeekHeight(): Int? {
        // This is null when the fragment has no context, for example before it is attached.
        return this.context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)
    }

    override fun getHalfExpandedRatio(): Float {
        return peekHeight
    }
}
