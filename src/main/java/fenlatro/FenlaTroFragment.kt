/*
 * Shows one winter accommodation in a bottom sheet. newInstance stores the WinterUnterkunft in the
 * arguments under KEY, and onViewCreated reads it back and hands it to FenlaTroScreen inside
 * AppTheme. Link taps from the screen come back to onLinkClicked, which opens the URL with
 * ACTION_VIEW. The view binding exists only between onViewCreated and onDestroyView.
 */
package fenlatro

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.os.bundleOf
import app.ui.binding.ComposeRootBinding
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.WinterUnterkunft
import ch.admin.swisstopo.common.BottomSheetFragment
import app.theme.AppTheme

public class FenlaTroFragment : BottomSheetFragment(R.layout.fragment_compose_view) {

    private val isFullScreen = true

    private var binding: ComposeRootBinding? = null

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))
        val bundle = requireArguments()
        // API 33 and up use the class-typed getParcelable overload; older releases only offer the
        // untyped one.
        val parcelable: Parcelable? = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(Companion.KEY, WinterUnterkunft::class.java)
        } else {
            bundle.getParcelable(Companion.KEY)
        }
        // Throws when the fragment was not built through newInstance, so a missing accommodation
        // fails at view creation rather than later.
        val unterkunft = requireNotNull(parcelable) as WinterUnterkunft
        requireBinding().composeView.setContent {
            AppTheme {
                FenlaTroScreen(unterkunft, ::onLinkClicked)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy; requireBinding throws if it is
        // called after this point.
        binding = null
    }

    override fun hasCloseButton(): Boolean {
        // isFullScreen is a constant true, so this sheet always reports a close button.
        return isFullScreen
    }

    override fun setSheetHeightRatio(value: Float) {
        halfExpandedRatio = value
    }

    override fun getBasePeekHeight(): Int? {
        // Returns null while the fragment is not attached to a context.
        return context
            ?.resources
            ?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)
    }

    private fun onLinkClicked(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Silently ignored when no app can open the link
        try { startActivity(intent) } catch (ignored: ActivityNotFoundException) {}
    }

    public override fun getHalfExpandedRatio(): Float {
        return halfExpandedRatio
    }

    private fun requireBinding(): ComposeRootBinding {
        return binding!!
    }

    public companion object {
        private const val KEY = "ARG_WINTER_ACCOMMODATION"

        public fun newInstance(accommodation: WinterUnterkunft): FenlaTroFragment {
            val fragment = FenlaTroFragment()
            fragment.setArguments(bundleOf(KEY to accommodation))
            return fragment
        }
    }

    /**
     * Starts at 0.25 until setSheetHeightRatio stores another value; getHalfExpandedRatio returns
     * whatever was stored last.
     */
    private var halfExpandedRatio: Float = 0.25f
}
