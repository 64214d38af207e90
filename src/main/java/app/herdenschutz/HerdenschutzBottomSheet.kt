/*
 * Hosts the herd-protection screen in a bottom sheet. newInstance stores the area in the
 * arguments, and onViewCreated reads it back and sets the Compose content. Link taps open a
 * browser. The half-expanded ratio lives in a field that the base sheet sets and reads back.
 */
package app.herdenschutz

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.theme.AppTheme
import app.ui.binding.ComposeRootBinding
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.herdenschutz.HerdenschutzArea

/**
 * Sheet MapFragment opens for a tapped herd-protection area (HerdenschutzBottomSheet.newInstance(area)).
 */
class HerdenschutzBottomSheet : BottomSheetFragment(R.layout.fragment_compose_view) {

    /**
     * Fraction of the height when half expanded, 0.5 until setSheetHeightRatio is called. It is
     * not saved, so it returns to 0.5 when the fragment is re-created.
     */
    private var halfExpandedRatio = 0.5f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))
        // A missing argument throws here, so the sheet has to be built through newInstance.
        @Suppress("DEPRECATION")
        val area = requireArguments().getSerializable(KEY_AREA) as HerdenschutzArea
        // The language key is read from resources and passed down so the area's texts can be
        // picked per language.
        val languageKey = getString(R.string.language_key)
        binding.composeView.setContent {
            AppTheme {
                HerdenschutzScreen(area, languageKey, ::onLinkClicked)
            }
        }
    }

    /**
     * Opening the URL is left to any app that handles ACTION_VIEW. If none exists the error is
     * swallowed and the sheet stays open.
     */
    private fun onLinkClicked(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // No browser: the link stays unopened.
        }
    }

    override fun hasCloseButton(): Boolean = true

    /**
     * Null once the fragment has no context.
     */
    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedRatio = ratio
    }

    override fun getHalfExpandedRatio(): Float = halfExpandedRatio

    companion object {
        private const val KEY_AREA = "KEY_HERDENSCHUTZ_AREA"

        fun newInstance(area: HerdenschutzArea): HerdenschutzBottomSheet =
            HerdenschutzBottomSheet().apply { arguments = bundleOf(KEY_AREA to area) }
    }
}
