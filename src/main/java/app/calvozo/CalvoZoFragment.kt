/*
 * A bottom sheet that lists winter route groups and chmob routes in a Compose screen and keeps the
 * map's highlighted routes in step with the user's choice. newInstance packs both lists and the
 * preselected ids into the arguments, which onViewCreated reads back before building the screen.
 * The chosen route lives in RouteSelectionViewModel. A card tap sets it, the screen reads it as
 * state, and each value collected while started is posted to the map through drawerViewModel.
 */
package app.calvozo

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import ch.admin.swisstopo.app.shared.map.WinterChmobRoute
import ch.admin.swisstopo.app.shared.map.WinterRouteGroup
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.R
import app.ui.binding.ComposeRootBinding
import app.util.collectWhenStarted
import app.theme.AppTheme
import java.util.ArrayList

class CalvoZoFragment : BottomSheetFragment(R.layout.fragment_compose_view) {

    companion object {
        fun newInstance(
            winterRouteGroups: List<WinterRouteGroup>,
            chmobRoutes: List<WinterChmobRoute>,
            ids: Set<String>
        ): CalvoZoFragment {
            return CalvoZoFragment().apply {
                arguments = bundleOf(
                    ARG_SKI_ROUTE_GROUPS to winterRouteGroups,
                    ARG_CHMOB_ROUTES to chmobRoutes,
                    ARG_SELECTED_IDS to ((ids as? ArrayList<String>) ?: ArrayList(ids)),
                )
            }
        }

        private const val ARG_SKI_ROUTE_GROUPS = "ARG_SKI_ROUTE_GROUPS"
        private const val ARG_CHMOB_ROUTES = "ARG_CHMOB_ROUTES"
        private const val ARG_SELECTED_IDS = "ARG_SELECTED_IDS"
    }

    private var binding: ComposeRootBinding? = null
    val viewModel by viewModels<RouteSelectionViewModel>()

    private val requireBinding get() = binding!!

    private var sheetHeight: Float = 0.5f
    private val fullScreen: Boolean = true
    private lateinit var selectedIds: List<String>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))

        // Both route lists must be present, or requireNotNull throws. Android 13 and later use the
        // typed getter.
        val winterRouteGroups = requireArguments().let { bundle ->
            requireNotNull(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelableArrayList(ARG_SKI_ROUTE_GROUPS, WinterRouteGroup::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelableArrayList<WinterRouteGroup>(ARG_SKI_ROUTE_GROUPS)
                }
            )
        }
        val chmobRoutes = requireArguments().let { bundle ->
            requireNotNull(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelableArrayList(ARG_CHMOB_ROUTES, WinterChmobRoute::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelableArrayList<WinterChmobRoute>(ARG_CHMOB_ROUTES)
                }
            )
        }
        // Unlike the route lists, missing ids fall back to an empty list.
        selectedIds = requireArguments().getStringArrayList(ARG_SELECTED_IDS) ?: listOf()

        // Each emitted route id re-highlights through selectedIdsOf, so a tapped card replaces the
        // argument ids on the map.
        viewLifecycleOwner.collectWhenStarted(viewModel.routeId) {
            drawerViewModel.postMapEvent { it.highlightCalvoZo(selectedIdsOf()) }
        }

        // The first highlight uses the argument ids directly.
        drawerViewModel.postMapEvent {
            it.highlightCalvoZo(selectedIds)
        }

        requireBinding.composeView.setContent {
            AppTheme {
                CalvoZoScreen(
                    winterRouteGroups,
                    chmobRoutes,
                    onLinkClicked = ::onLinkClicked,
                    onCardClicked = ::onCardClicked,
                    highlightedRouteId = viewModel.routeId.collectAsState(),
                )
            }
        }
    }

    // The route picked in the list wins over the ids passed in as arguments
    fun selectedIdsOf(): List<String> {
        // For example, routeId "A" with argument ids ["B", "C"] gives ["A"], and a null routeId
        // gives ["B", "C"].
        val selectedRouteId = viewModel.routeId.value
        val selectedIds = if (selectedRouteId != null) {
            listOf(selectedRouteId)
        } else {
            // This is the field read from the arguments, which the local of the same name shadows.
            selectedIds
        }
        return selectedIds
    }

    private fun onLinkClicked(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            // This throws ActivityNotFoundException when no app handles ACTION_VIEW for the uri,
            // so a link with no handler does nothing.
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // No app available to open the link
        }
    }

    fun onCardClicked(routeId: String?) {
        // Passing null clears the choice, so the map falls back to the argument ids.
        viewModel.setMutableRouteId(routeId)
    }

    /**
     * fullScreen is never reassigned, so the close button is always shown.
     */
    override fun hasCloseButton() = fullScreen

    override fun setSheetHeightRatio(ratio: Float) {
        // The stored ratio, 0.5 until set, is handed back by getHalfExpandedRatio.
        sheetHeight = ratio
    }

    override fun onResume() {
        super.onResume()
        // On each resume the routes are shown again on the map, using the same id choice as the
        // highlight.
        drawerViewModel.postMapEvent { it.showCalvoZo(selectedIdsOf()) }
    }

    override fun getHalfExpandedRatio(): Float = sheetHeight

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, requireBinding throws until the view is created again.
        binding = null
    }


    /**
     * This returns null while the fragment has no context.
     */
    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)
}
