/*
 * Shows a trip's details in a bottom sheet. newInstance stores the Route as JSON in the fragment
 * arguments, and onViewCreated decodes it. It then tells the view model which vehicle to follow
 * and renders TripDetailScreen from the trip state and realtime vehicle flows. Through
 * drawerViewModel, the map is asked to select the platform when the sheet opens and to dismiss its
 * overlay when the sheet is closed.
 */
package app.publictransport

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.theme.AppTheme as SwisstopoTheme
import app.ui.binding.ComposeRootBinding
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.ubique.priratec.sdk.core.model.Route
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

class TripDetailBottomSheetFragment : BottomSheetFragment(R.layout.fragment_compose_view) {

    private val viewModel: TripDetailViewModel by viewModels()

    override val hasCloseButton = true

    override fun isUsingWhiteBackground() = true

    /**
     * Half-expanded ratio of the sheet, starting at half height, replaced by setSheetHeightRatio
     * and returned by getHalfExpandedRatio.
     */
    private var sheetHeightRatio: Float = 0.5f

    private var composeRoot: ComposeRootBinding? = null

    // Last value reported by the trip detail screen
    private var selectedIndex: Int = 0

    /**
     * Non-null only between onViewCreated and onDestroyView; reading it outside that window
     * throws.
     */
    private val binding: ComposeRootBinding get() = composeRoot!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        composeRoot = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))

        // The route is passed as JSON in the arguments
        val routeJson = arguments?.get(ARG_ROUTE) as String?
            ?: throw IllegalArgumentException("Argument '$ARG_ROUTE' not found")
        // fromJson returns null for a JSON null literal, which requireNotNull turns into an
        // IllegalArgumentException.
        val route = requireNotNull(ROUTE_ADAPTER.fromJson(routeJson))
        val platformId = arguments?.getString(ARG_PLATFORM_ID)

        viewModel.updateVehicle(route.vehicleId)

        binding.composeView.setContent {
            SwisstopoTheme {
                val tripDetailState = viewModel.tripDetailState.collectAsStateWithLifecycle()
                val realtimeVehicle = viewModel.realtimeVehicle.collectAsStateWithLifecycle()
                TripDetailScreen(route, tripDetailState, realtimeVehicle) { selectedIndex = it }
            }
        }

        // Posted so the map event is sent after view creation finishes; a missing platform id is
        // passed as an empty string.
        view.post {
            drawerViewModel.postMapEvent { it.selectSloid(platformId.orEmpty()) }
        }
    }

    override fun onActiveClose(backpressed: Boolean) {
        super.onActiveClose(backpressed)
        drawerViewModel.postMapEvent { it.dismissOverlay() }
    }

    override fun setSheetHeightRatio(sheetHeightRatio: Float) {
        this.sheetHeightRatio = sheetHeightRatio
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held while the fragment instance lives
        // on.
        composeRoot = null
    }

    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun getHalfExpandedRatio(): Float {
        return sheetHeightRatio
    }

    companion object {
        private const val ARG_ROUTE: String = "ARG_ROUTE"

        private const val ARG_PLATFORM_ID: String = "ARG_PLATFORM_ID"

        private val ROUTE_ADAPTER: JsonAdapter<Route> = Moshi.Builder().build().adapter(Route::class.java)

        fun newInstance(route: Route, platformId: String?): TripDetailBottomSheetFragment =
            TripDetailBottomSheetFragment().apply {
                // Serializes the route with the same adapter that decodes it in onViewCreated;
                // platformId may be null.
                arguments = bundleOf(ARG_ROUTE to ROUTE_ADAPTER.toJson(route), ARG_PLATFORM_ID to platformId)
            }
    }
}
