/*
 * Shows public transport connections between two routing points in a Compose screen and draws them
 * on the map through SharedPublicTransportRoutingLayers. onViewCreated adds the layers to the map,
 * forwards map refresh events, and starts a connection search whenever the start point,
 * destination or search time changes. The Compose UI reads view model flows and calls back into
 * this fragment to draw connections, open details or open the direction sheet. Layers are shown on
 * resume, hidden on pause and removed from the map in onDestroyView. Search, routing and tab state
 * view models belong to the parent fragment and are shared with it, while the map and location
 * ones belong to the activity.
 */
package routing.publictransport

import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import ch.admin.swisstopo.R
import app.ui.binding.ComposeRootBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.location2.GpsViewModel
import app.map.MapViewModel
import routing.RoutingViewModel
import routing.TabStateViewModel
import app.tour.sections.PublicTransportConnectionViewState
import app.theme.AppTheme
import app.ui2.BaseFragment
import app.util.collectWhenResumed
import app.util.collectWhenStarted
import java.time.LocalTime

class RoutingPublicTransportOverviewFragment : BaseFragment(R.layout.fragment_compose_view) {

    companion object {
        fun createFragment() = RoutingPublicTransportOverviewFragment()
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView. requireBinding throws outside that
     * window, so setupCompose must run after the bind.
     */
    private var composeBinding: ComposeRootBinding? = null
    /**
     * The last show or hide job. Each new job joins the previous one, so layer visibility changes
     * run in the order of the lifecycle calls.
     */
    private var layerJob: Job? = null
    private val requireBinding get() = composeBinding!!

    private val mapViewModel: MapViewModel by activityViewModels()
    private val locationViewModel: GpsViewModel by activityViewModels()
    /**
     * These three delegates call requireParentFragment, which throws if this fragment is not
     * nested in another fragment.
     */
    private val searchViewModel: RoutingViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val routingViewModel: RoutingPublicTransportViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val settingsViewModel: TabStateViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        composeBinding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))

        // runBlocking blocks the thread running the map event until the layers are added. Nothing
        // is added if the map state has no map interface yet.
        mapViewModel.postMapEvent { mapViewController ->
            mapViewController.getMapState().mapInterface?.let { mapInterface ->
                runBlocking {
                    // add layers when mapinterface is set
                    SharedPublicTransportRoutingLayers.addToMap(this@RoutingPublicTransportOverviewFragment, mapInterface)
                }
            }
        }
        // Refresh values are forwarded only through collectWhenResumed on the view lifecycle.
        viewLifecycleOwner.collectWhenResumed(mapViewModel.refreshEvents) { value ->
            SharedPublicTransportRoutingLayers.refresh(value)
        }

        // combine emits again when either the points or the last search change. debounce(50) keeps
        // only the last value of a series arriving less than 50 ms apart, and distinctUntilChanged
        // skips params equal to the previous ones. When the destination is null, that value is
        // dropped without a search.
        viewLifecycleOwner.collectWhenStarted(
            combine(searchViewModel.routingPoints, routingViewModel.getLastSearchFlow()) { routingPoints, timeAndDate ->
                RoutingLoadParams(routingPoints.start, routingPoints.destination, timeAndDate)
            }
                .debounce(50L)
                .distinctUntilChanged(),
        ) { params ->
            val destination = params.destination ?: return@collectWhenStarted
            // Example: the start is CurrentLocation and there is no fix yet, so this suspends
            // until the first non-null location and then searches with it. A known location is
            // passed along even when neither point needs it.
            val requiresLocation = params.startPoint is RoutingPoint.CurrentLocation ||
                destination is RoutingPoint.CurrentLocation
            // Wait for a location fix only if one of the points is the current location
            val location: Location? = locationViewModel.location.value
                ?: if (requiresLocation) {
                    locationViewModel.location.asFlow().filterNotNull().first()
                } else {
                    null
                }
            // location is null only when no fix exists and neither point is the current location.
            routingViewModel.searchConnections(params.startPoint, location, destination)
        }

        setupCompose()
    }

    /**
     * Does nothing while the fragment is detached and has no context.
     */
    fun displayAlternativeConnections(connections: List<PublicTransportConnectionViewState>) {
        val context = context ?: return
        SharedPublicTransportRoutingLayers.setConnections(context, connections)
    }

    /**
     * A null connection is still passed to setConnection. The map zooms only when there is a
     * connection and it has bounds.
     */
    fun displayConnection(connection: PublicTransportConnectionViewState?) {
        context?.let {
            SharedPublicTransportRoutingLayers.setConnection(it, connection)
            connection?.bounds?.let { coord ->
                mapViewModel.postMapEvent { mapViewController ->
                    mapViewController.zoomToBoundingBox(coord)
                }
            }
        }
    }

    /**
     * Empty unless the destination is a CustomPoint.
     */
    fun getCurrentDestinationName(): String =
        (searchViewModel.destinationFlow.value as? RoutingPoint.Custom)?.label ?: ""

    /**
     * Does nothing when detached. The detail sheet gets an empty name unless the destination is a
     * Custom point.
     */
    fun onConnectionClicked(connection: PublicTransportConnectionViewState) {
        activity?.let { cActivity ->
            RoutingPublicTransportDetailFragment.newInstance(
                connection,
                getCurrentDestinationName(),
            ).show(cActivity.supportFragmentManager)
        }
    }

    /**
     * Blocks the calling thread until the layers are removed. The binding is cleared afterwards,
     * so later requireBinding calls throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        runBlocking {
            SharedPublicTransportRoutingLayers.removeFromMap(this@RoutingPublicTransportOverviewFragment)
        }
        composeBinding = null
    }

    /**
     * Each collectAsState subscribes to its flow for as long as this content is composed, and the
     * UI recomposes on new values. Row clicks, connection display and the direction sheet are
     * method references back into this fragment.
     */
    fun setupCompose() {
        requireBinding.composeView.setContent {
            AppTheme {
                val startPointsState = searchViewModel.startPointFlow.collectAsState()
                val destinationPointsState = searchViewModel.destinationFlow.collectAsState()
                val durationsState = routingViewModel.getSearchStateFlow().collectAsState()
                val fieldsState = routingViewModel.getSelectedItemIdFlow().collectAsState()

                RoutingPublicTransportOverviewRecompose(
                    startPointsState,
                    destinationPointsState,
                    durationsState,
                    fieldsState,
                    routingViewModel::loadMore,
                    ::onConnectionClicked,
                    ::displayConnection,
                    ::displayAlternativeConnections,
                    settingsViewModel.stateFlow.collectAsState(),
                    ::showDirectionSelectionBottomSheet,
                    object : RoutingCallbacks {
                        // Each UI action maps to exactly one view model call. confirm calls
                        // restoreSearch and cancel calls restoreLastSearch.
                        override fun swapPoints() {
                            searchViewModel.swapPoints()
                        }

                        override fun selectTime(time: LocalTime) {
                            routingViewModel.setTime(time)
                        }

                        override fun previousDay() {
                            routingViewModel.previousDay()
                        }

                        override fun selectDate(value: Long) {
                            routingViewModel.setDateFromMillis(value)
                        }

                        override fun setSearchMode(isDeparture: Boolean) {
                            routingViewModel.setDeparture(isDeparture)
                        }

                        override fun nextDay() {
                            routingViewModel.nextDay()
                        }

                        override fun confirm() {
                            routingViewModel.restoreSearch()
                        }

                        override fun selectItem(item: String) {
                            routingViewModel.selectItem(item)
                        }

                        override fun cancel() {
                            routingViewModel.restoreLastSearch()
                        }

                        override fun selectDateTime(value: Long, isDeparture: Boolean) {
                            routingViewModel.setLastSearchFromMillis(value, isDeparture)
                        }
                    },
                    routingViewModel.getConnectionsFlow().collectAsState(),
                    routingViewModel.getLoadingFlow().collectAsState(),
                    routingViewModel.getLoadStateFlow().collectAsState(),
                    routingViewModel.getScrollIndexFlow().collectAsState(),
                    searchViewModel.durationsFlow.collectAsState(),
                )
            }
        }
    }

    private fun showDirectionSelectionBottomSheet() {
        val destinationPoint = searchViewModel.destinationFlow.value
        // Returns without a sheet when there is no destination. A point that is not a Custom
        // point (the current location) passes null coordinate and label.
        if (destinationPoint == null) {
            return
        }
        // The start point follows the same rule, giving null coordinate and label unless it is
        // Custom. requireActivity throws if the fragment is detached.
        RoutingSelectionBottomSheetFragment.newInstance(
            (searchViewModel.startPointFlow.value as? RoutingPoint.Custom)?.coordinate,
            (searchViewModel.startPointFlow.value as? RoutingPoint.Custom)?.label,
            (destinationPoint as? RoutingPoint.Custom)?.coordinate,
            (destinationPoint as? RoutingPoint.Custom)?.label,
        ).show(requireActivity().supportFragmentManager)
    }

    /**
     * Hiding runs on Dispatchers.Default after any earlier show or hide finishes. Example: a quick
     * pause then resume queues hide and then show, so the layers end up visible.
     */
    override fun onPause() {
        super.onPause()
        val previous = layerJob
        layerJob = lifecycleScope.launch(Dispatchers.Default) {
            previous?.join()
            SharedPublicTransportRoutingLayers.hideLayers(this@RoutingPublicTransportOverviewFragment)
        }
    }

    /**
     * Queued behind the previous job, so a show never overtakes an earlier pending hide.
     */
    override fun onResume() {
        super.onResume()
        val previous = layerJob
        layerJob = lifecycleScope.launch(Dispatchers.Default) {
            previous?.join()
            SharedPublicTransportRoutingLayers.showLayers(this@RoutingPublicTransportOverviewFragment)
        }
    }
}
