/*
 * Shows one public transport connection in a bottom sheet built with Compose, and draws that
 * connection on the map through a shared routing-layers object. onViewCreated reads the connection
 * argument, sets the Compose content, posts a map event that attaches and fills the layers, and
 * forwards zoom events to the layers. The Compose header reports its measured height to
 * updateSheetHeight, which sets the peek height and sheetTopPx. updateBottomSheetLayout feeds
 * bottomSheetHeightPx, and contentHeight combines the two flows. onDestroyView detaches the
 * layers, blocking the calling thread until that finishes.
 */
package routing.publictransport

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.core.os.bundleOf
import app.map.MapViewController
import app.routing.composables.RoutingPublicTransportDetailScreen
import app.theme.AppTheme
import app.tour.sections.PublicTransportConnectionViewState
import app.ui.binding.ComposeRootBinding
import app.util.collectWhenResumed
import app.util2.BottomSheetSlideListener
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.runBlocking

class RoutingPublicTransportDetailFragment :
    BottomSheetFragment(R.layout.fragment_compose_view) {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so reading binding outside that span
     * throws.
     */
    private var _binding: ComposeRootBinding? = null
    private val binding: ComposeRootBinding
        get() = _binding!!

    /**
     * Always true here, which makes hasCloseButton true as well.
     */
    private val isDraggable: Boolean = true
    /**
     * Starts at 0.4, is replaced by setSheetHeightRatio, and is what getHalfExpandedRatio returns.
     */
    private var slideOffset = INITIAL_OFFSET_RATIO
    private val bottomSheetHeightPx = MutableStateFlow(0)
    /**
     * Header height plus drag indicator height, 0 until the header is measured; with
     * bottomSheetHeightPx 900 and this 200, contentHeight emits 700.
     */
    private val sheetTopPx = MutableStateFlow(0)

    // Height available to the content: sheet height minus the current peek offset
    private val contentHeight: Flow<Int> = combine(bottomSheetHeightPx, sheetTopPx) { x, y -> x - y }

    companion object {
        val TAG: String = RoutingPublicTransportDetailFragment::class.java.name
        private const val ARG_KEY_CONNECTION = "ARG_KEY_CONNECTION"
        private const val ARG_KEY_DESTINATION_LABEL = "ARG_KEY_DESTINATION_LABEL"

        private const val INITIAL_OFFSET_RATIO = 0.4f

        /**
         * Both arguments must be set, because onViewCreated and composeDetailContent throw
         * IllegalArgumentException when either is missing.
         */
        fun newInstance(connection: PublicTransportConnectionViewState, destinationLabel: String) =
            RoutingPublicTransportDetailFragment().apply {
                arguments = bundleOf(
                    ARG_KEY_CONNECTION to connection,
                    ARG_KEY_DESTINATION_LABEL to destinationLabel,
                )
            }
    }

    override val hasCloseButton: Boolean = isDraggable

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))
        // A missing or null connection argument fails here, before any content or map work starts.
        val connection =
            arguments?.get(ARG_KEY_CONNECTION) as PublicTransportConnectionViewState?
                ?: throw IllegalArgumentException("Argument '$ARG_KEY_CONNECTION' not found")
        binding.composeView.setContent {
            composeSheetContent(connection)
        }

        // The posted lambda receives a MapViewController and hands it to showRouteOnMap.
        drawerViewModel.postMapEvent { showRouteOnMap(view, connection, it) }

        // Each zoom event from the drawer view model is passed straight to the shared layers.
        viewLifecycleOwner.collectWhenResumed(drawerViewModel.getZoomEvents()) {
            routingLayers.setZoom(it)
        }
    }

    override fun updateBottomSheetLayout(bottomSheet: View, topPx: Int, ratio: Float) {
        // Stored before the super call, so contentHeight sees the new value.
        bottomSheetHeightPx.value = topPx
        super.updateBottomSheetLayout(bottomSheet, topPx, ratio)
    }

    /**
     * Example: a header of 180 px and a drag indicator of 24 px give a peek height of 204 and
     * sheetTopPx of 204.
     */
    private fun updateSheetHeight(height: Int) {
        bottomSheetBehavior.peekHeight = height + getDragIndicatorHeight()
        sheetTopPx.value = height + getDragIndicatorHeight()
    }

    override fun setSheetHeightRatio(ratio: Float) {
        slideOffset = ratio
    }

    /**
     * Returns 0 until the Compose header has reported its height.
     */
    override fun getBasePeekHeight(): Int? {
        return sheetTopPx.value
    }

    override fun getHalfExpandedRatio(): Float = slideOffset

    private fun zoomToRect(coordRect: RectCoord) {
        drawerViewModel.postMapEvent { showRectOnMap(coordRect, it) }
    }

    private fun showRectOnMap(coordRect: RectCoord, mapViewController: MapViewController) {
        mapViewController.zoomToBoundingBox(coordRect)
    }

    private fun showRouteOnMap(
        view: View,
        connection: PublicTransportConnectionViewState,
        mapViewController: MapViewController
    ) {
        // When the map state has no map interface, nothing is drawn. Otherwise the layers are
        // attached, shown, given this connection, and given an empty connection list, in that
        // order.
        mapViewController.getMapState().mapInterface?.let { mapInterface ->
            runBlocking {
                routingLayers.addToMap(
                    newOwner = this@RoutingPublicTransportDetailFragment,
                    mapInterface = mapInterface,
                )
                routingLayers.showLayers(this@RoutingPublicTransportDetailFragment)
                routingLayers.setConnection(view.context, connection)
                routingLayers.setConnections(view.context, emptyList())
            }
        }
    }

    /**
     * A getter for one shared object, so every fragment using it works on the same layers, with
     * this fragment passed as owner.
     */
    private val routingLayers get() = SharedPublicTransportRoutingLayers

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the layers that this fragment owns, before the binding is dropped.
        runBlocking { routingLayers.removeFromMap(this@RoutingPublicTransportDetailFragment) }
        _binding = null
    }

    /**
     * Only turns dragging off; the sheet state itself is not changed here.
     */
    private fun collapseBottomSheet() {
        bottomSheetBehavior.isDraggable = false
    }

    @Composable
    fun composeSheetContent(
        connection: PublicTransportConnectionViewState,
    ) {
        // remember keeps the state and registers the callback once, not on every recomposition.
        val bottomSheetState = remember { mutableIntStateOf(getDefaultSheetState()) }
        remember { addBottomSheetCallback(object : BottomSheetSlideListener() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                bottomSheetState.intValue = newState
                // Collapsed and expanded lock dragging, and half-expanded unlocks it. Any other
                // state is still recorded in bottomSheetState but leaves dragging unchanged.
                when (newState) {
                    STATE_COLLAPSED, STATE_EXPANDED -> {
                        bottomSheetBehavior.isDraggable = false
                    }

                    STATE_HALF_EXPANDED -> {
                        bottomSheetBehavior.isDraggable = true
                    }
                }
            }
        }) }
        AppTheme {
            composeDetailContent(connection, bottomSheetState)
        }
    }

    @Composable
    private fun composeDetailContent(
        connection: PublicTransportConnectionViewState,
        bottomSheetState: MutableIntState,
    ) {
        // Read again on every composition of this function; a missing label throws here.
        val destinationLabel =
            arguments?.get(ARG_KEY_DESTINATION_LABEL) as String?
                ?: throw IllegalArgumentException("Argument '$ARG_KEY_DESTINATION_LABEL' not found")
        val contentHeight = contentHeight.collectAsState(initial = 0)

        // Links the screen to the fragment: the release callback stops dragging, the bounding-box
        // zoom is posted to the map, and the measured header height sets the peek height.
        RoutingPublicTransportDetailScreen(
            connection = connection,
            destinationLabel = destinationLabel,
            releaseBottomsheet = { collapseBottomSheet() },
            zoomToBoundingBox = ::zoomToRect,
            onHeaderMeasured = ::updateSheetHeight,
            bottomSheetState = bottomSheetState,
            contentHeight = contentHeight,
            setBottomSheetState = ::applyState,
        )
    }
}
