/*
 * Shows the help & contact overview as Compose content inside an expanded bottom sheet with a
 * close button. When its view is created, it starts an ARCore availability check on the
 * activity-scoped ArViewModel and tracks the bottom system-bar or keyboard inset in a StateFlow.
 * It hands the Compose screen callbacks that open URLs in an external app or launch
 * HelpAndContactActivity. The view binding exists only between onViewCreated and onDestroyView.
 */
package ch.admin.swisstopo.helpcontact

import androidx.lifecycle.lifecycleScope
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.livedata.observeAsState
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.helpcontact.HelpAndContactScreen
import helpcontact.HelpAndContactScreens
import app.theme.SwisstopoTheme
import app.ui.binding.ComposeRootBinding
import ar.ArViewModel
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * [BottomSheetFragment] showing the help & contact overview (see [HelpAndContactScreen]).
 *
 * Opens the individual help screens in [HelpAndContactActivity] or an external URL in the browser.
 */
class HelpAndContactBottomSheetFragment: BottomSheetFragment(R.layout.fragment_compose_view) {

    companion object {

        fun create() = HelpAndContactBottomSheetFragment()
    }

    /**
     * Starts at 0.5 and is returned by getHalfExpandedRatio until setSheetHeightRatio stores
     * another value.
     */
    private var halfExpandedRatio: Float = 0.5f
    override fun getHalfExpandedRatio(): Float = halfExpandedRatio
    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedRatio = ratio
    }
    override fun getMaxSlideRatio(): Float = 1f
    override fun getDefaultSheetState(): Int = BottomSheetBehavior.STATE_EXPANDED
    override val hasCloseButton: Boolean = true
    /**
     * Returns null while the fragment has no context.
     */
    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    private var binding: ComposeRootBinding? = null
    /**
     * Scoped to the host activity, so the loading state and ARCore check are shared with that
     * activity and its other fragments.
     */
    private val viewModel: ArViewModel by activityViewModels()
    /**
     * Throws if read before onViewCreated binds the view or after onDestroyView clears it.
     */
    private val requireBinding get() = binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))
        // The panorama tile needs the ARCore availability, which stays unknown until checked.
        viewModel.checkArCoreAvailability(requireContext(), viewLifecycleOwner.lifecycleScope)

        // Holds 0 until the first inset dispatch; each update recomposes the screen through
        // collectAsStateWithLifecycle.
        val navigationBarInset = MutableStateFlow(0)
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
            navigationBarInset.value = insets.bottom
            windowInsets
        }

        /**
         * Starts [HelpAndContactActivity] so that the user can access the related screen and its actions
         */
        fun startHelpAndContactActivity(helpScreen: HelpAndContactScreens) {

            // Always false here, so the activity hides its continue button and is left through its
            // close button.
            val hasContinueButton: Boolean = false

            val intent = HelpAndContactActivity.createIntent(
                requireContext(),
                helpScreen,
                hasContinueButton
            )

            // A plain start: the RESULT_OK or RESULT_CANCELED the activity sets is not read here.
            startActivity(intent)
        }

        val onOpenUrl: (String) -> Unit = { url ->
            openUrl(url)
        }
        requireBinding.composeView.setContent {
            SwisstopoTheme {
                HelpAndContactScreen(
                    onOpenUrl,
                    ::startHelpAndContactActivity,
                    viewModel.isLoading.observeAsState(),
                    navigationBarInset.collectAsStateWithLifecycle()
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped together with the view.
        binding = null
    }

    private fun openUrl(url: String) {
        val webPageIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // When no installed app handles the URL, nothing is started and the click has no effect.
        if (webPageIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(webPageIntent)
        }
    }
}
