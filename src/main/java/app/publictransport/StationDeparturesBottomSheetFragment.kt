/*
 * Shows a bottom sheet with the departures of one public transport station. The sheet can be built
 * from a POI layer entry, from a station id and name, or from closest-station data. onCreate reads
 * the arguments bundle into the station fields. onViewCreated then hands those fields to the
 * station view model, starts a route request from the user's location, posts map events and hosts
 * a Compose screen whose callbacks open the timetable, trip details or routing sheet. The
 * companion factories write the bundle keys that onCreate expects, so arguments must be set before
 * the fragment is created, and closing the sheet clears the map selection.
 */
package app.publictransport

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.poi.data.PoiMetadata
import app.theme.AppTheme as SwisstopoTheme
import app.ui.binding.ComposeRootBinding
import app.ui.binding.SectionStickyPoiFooterComposeBinding
import app.util2.TimetableLauncher
import app.util2.getLocalizedByLanguage
import app.extensions.filterForRouting
import poi.PoiMetadataCache
import routing.RoutingBottomSheetFragment
import routing.RoutingViewModel
import io.ralmetra.mapscore.shared.map.layers.line.LineLayerInterface
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

class StationDeparturesBottomSheetFragment :
    BottomSheetFragment(R.layout.fragment_compose_view, true) {

    /**
     * The station view model belongs to this fragment, while the routing view model is scoped to
     * the activity, so its durationsFlow and route state are shared with other sheets of the same
     * activity.
     */
    private val stationViewModel: StationDeparturesViewModel by viewModels()
    private val mapViewModel: RoutingViewModel by activityViewModels()

    /**
     * Null when a station instance is given no position, and always null for closest-station
     * instances. A null position skips the route request and passes false for routing availability
     * to the screen.
     */
    private var stationPosition: Lv95Coordinate? = null
    private var poiData: PoiBaseLayerData? = null
    private var closestStationData: ClosestStationData? = null
    private lateinit var stationName: String
    /**
     * Stays 0 until onCreate reads the id from the arguments.
     */
    private var stationId = 0L
    fun hasDragHandle() = true

    // The white bottom layout shows the data footer.
    override fun isUsingWhiteBackground() = true

    fun isCollapsible() = true

    fun isFullScreen() = true

    /**
     * Default half-expanded ratio, replaced through setSheetHeightRatio and returned by
     * getHalfExpandedRatio.
     */
    private var peekHeightRatio = 0.6f
    /**
     * Holds the height reported by the screen callback and is added to the drag indicator height.
     * For example, an indicator of 24 px and a reported 100 give 124.
     */
    private var selectedIndex = 0
    fun getSheetDragIndicatorHeight(): Int = getDragIndicatorHeight() + selectedIndex

    override fun setSheetHeightRatio(ratio: Float) {
        peekHeightRatio = ratio
    }

    override fun getHalfExpandedRatio() = peekHeightRatio

    /**
     * Evaluates to null while the fragment has no context.
     */
    override fun getBasePeekHeight() = context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    private val lineLayer = LineLayerInterface.create()

    private var _viewBinding: ComposeRootBinding? = null
    /**
     * checkNotNull throws IllegalStateException if this is read outside the span from
     * onViewCreated to onDestroyView.
     */
    private val viewBinding: ComposeRootBinding
        get() = checkNotNull(_viewBinding)

    private var _footerBinding: SectionStickyPoiFooterComposeBinding? = null
    val footerBinding get() = checkNotNull(_footerBinding)

    /**
     * The fragment outlives its view, so both bindings are dropped here and rebuilt on the next
     * onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _viewBinding = null
        _footerBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _viewBinding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))

        // Selects the station before the Compose content collects departures, so they load for
        // this id.
        stationViewModel.selectStation(stationId)
        stationPosition?.let { stationViewModel.setUserCoord(Lv95Coordinate.toCoord(it)) }

        stationPosition?.let { stationPosition ->
            viewLifecycleOwner.lifecycleScope.launch {
                // Suspends until the first location that passes filterForRouting, then routes from
                // it to the station. The job runs in the view lifecycle scope and is cancelled
                // with the view, and a null location draws no route.
                val location = sheetDataViewModel.location.asFlow().filterForRouting().first()
                location?.let { currentLocation ->
                    mapViewModel.routeToCoordinate(currentLocation, stationPosition)
                }
            }
        }
        // Only closest-station instances carry this data, and it is drawn on the map through the
        // drawer.
        closestStationData?.let { closestStationData ->
            drawerViewModel.postMapEvent { it.showClosestStation(closestStationData) }
        }
        viewBinding.composeView.setContent {
            SwisstopoTheme {
                // Arguments are positional, so their order must match the parameters of
                // StationDeparturesScreen.
                StationDeparturesScreen(
                    stationName,
                    stationViewModel.distanceToPoi.collectAsState(),
                    poiMetadata,
                    stationViewModel.departures,
                    {
                        // Prefer the station name delivered with the departures, if loaded
                        var name = stationName
                        // Falls back to stationName while departures are loading or after the
                        // request failed.
                        stationViewModel.departures.departuresResponse.value?.getOrNull()?.let { response ->
                            name = response.station.name
                        }
                        startActivity(TimetableLauncher.timetableIntent(requireContext(), name))
                    },
                    { departure ->
                        departure.route?.let { route ->
                            TripDetailBottomSheetFragment.newInstance(route, departure.from.platformId)
                                .show(parentFragmentManager)
                        }
                    },
                    { height -> selectedIndex = height },
                    mapViewModel.durationsFlow.collectAsState(),
                    stationPosition != null,
                    {
                        // The routing sheet opens only when a station position is known. It gets
                        // the cached durations, which may be null.
                        stationPosition?.let { coordinate ->
                            val openRouting = {
                                RoutingBottomSheetFragment.newInstance(
                                    coordinate,
                                    stationName,
                                    mapViewModel.durationsFlow.value.getDataOrNull()
                                ).show(parentFragmentManager)
                            }
                            // Routing needs the user's location, ask for access first if missing
                            if (sheetDataViewModel.hasLocationPermission()) {
                                // With permission already granted, only a location fix is
                                // requested before routing opens.
                                sheetDataViewModel.requestLocation { openRouting() }
                            } else {
                                // Without permission, the permission request comes first and
                                // chains the same location request.
                                sheetDataViewModel.requestLocationPermission {
                                    sheetDataViewModel.requestLocation { openRouting() }
                                }
                            }
                        }
                    }
                )
            }
        }

        // The footer is inflated on each view creation and appended to the bottom button layout.
        // Its binding is cleared in onDestroyView.
        _footerBinding = SectionStickyPoiFooterComposeBinding.inflate(layoutInflater)
        footerBinding.footer.setContent(StationDeparturesBottomSheetSingletons.themedDeparturesFooter)
        bottomButtonLayout.addView(footerBinding.root)
        // Posting defers the map event until the view's message queue runs, which is after
        // onViewCreated returns.
        view.post {
            drawerViewModel.postMapEvent { map ->
                poiData?.let { poiData -> map.showPoiLayer(poiData) }
                // The station is selected on the map for every instance, but the POI layer is
                // shown only when POI data was passed.
                map.selectStation(stationId)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * For POI instances, any of the four simple names in the list counts as the same class. For
     * example, "TripDetailBottomSheetFragment" gives true here, while station-id instances defer
     * to the base class.
     */
    override fun isSameClassName(className: String?) =
        if (arguments?.containsKey(ARG_POI_DATA) == true) {
            // Same simple names as poi.ClassNameRegistry, which stays out of the build until the
            // POI sheets it names build.
            listOf(
                "PoiDetailBottomSheetFragment",
                "PoiMobilityBottomSheetFragment",
                StationDeparturesBottomSheetFragment::class.simpleName,
                TripDetailBottomSheetFragment::class.simpleName
            ).contains(className)
        } else {
            super.isSameClassName(className)
        }

    override fun onActiveClose(backpressed: Boolean) {
        super.onActiveClose(backpressed)
        // Both the selection and the map selection are cleared whether the close came from back
        // press or not.
        drawerViewModel.postMapEvent { map ->
            map.clearSelection()
            map.clearMapSelection()
        }
    }

    /**
     * Set only for POI instances and stays null otherwise, including when the metadata cache is
     * absent.
     */
    private var poiMetadata: PoiMetadata? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: return
        // The POI key is checked first, so a bundle holding both keys is read as a POI instance.
        if (args.containsKey(ARG_POI_DATA)) {
            val poiData = args[ARG_POI_DATA] as PoiBaseLayerData? ?: throw IllegalArgumentException(
                "Argument '$ARG_POI_DATA' not found"
            )
            // requireNotNull throws IllegalArgumentException when the POI has no stationId.
            stationId = requireNotNull(poiData.stationId).toLong()
            // Uses the name localized for the language key and falls back to the plain name when
            // it is null or empty, or to an empty string when both are missing.
            stationName =
                poiData.multilingualName?.getLocalizedByLanguage(getString(R.string.language_key))
                    .takeIf { !it.isNullOrEmpty() } ?: poiData.name.orEmpty()
            poiMetadata = PoiMetadataCache.cache?.get(poiData.poiReferenceClass)

            stationPosition = Lv95Coordinate.fromCoord(poiData.coordinate)
            this.poiData = poiData
        } else if (args.containsKey(ARG_STATION_ID)) {
            // Accepts any Number stored under the key. For example, the Long written by
            // newStationInstance converts without loss.
            stationId = (args[ARG_STATION_ID] as Number? ?: throw IllegalArgumentException(
                "Argument '$ARG_STATION_ID' not found"
            )).toLong()

            stationName = args[ARG_STATION_NAME] as String? ?: throw IllegalArgumentException(
                "Argument '$ARG_STATION_NAME' not found"
            )
            // On API 33 and later the typed getParcelable overload is used, and older versions use
            // the untyped one. Both return null when the key is absent.
            stationPosition = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(ARG_STATION_POSITION, Lv95Coordinate::class.java)
            } else {
                args.getParcelable(ARG_STATION_POSITION)
            }
            // Present only in bundles written by newClosestStationInstance.
            closestStationData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(ARG_CLOSEST_STATION_DATA, ClosestStationData::class.java)
            } else {
                args.getParcelable(ARG_CLOSEST_STATION_DATA)
            }
        } else {
            // A bundle with neither the POI key nor the station id key is rejected.
            throw IllegalArgumentException("Station departures fragment called without PoiBaseLayerData or Station ID")
        }
    }

    companion object {

        /**
         * These keys are the contract between the factories below and onCreate, so renaming one
         * needs both sides changed.
         */
        private const val ARG_POI_DATA = "ARG_POI_DATA"
        private const val ARG_STATION_ID = "ARG_STATION_ID"
        private const val ARG_STATION_NAME = "ARG_STATION_NAME"
        private const val ARG_STATION_POSITION = "ARG_STATION_POSITION"
        private const val ARG_CLOSEST_STATION_DATA = "ARG_CLOSEST_STATION_DATA"

        /**
         * A null stationPosition is stored as a null parcelable, which leaves routing unavailable
         * in the sheet.
         */
        fun newStationInstance(
            stationId: Long,
            stationName: String,
            stationPosition: Lv95Coordinate?
        ) = StationDeparturesBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putLong(ARG_STATION_ID, stationId)
                putString(ARG_STATION_NAME, stationName)
                putParcelable(ARG_STATION_POSITION, stationPosition)
            }
        }

        /** Name the map uses (station tap). */
        fun newInstance(stationId: Long, stationName: String, stationPosition: Lv95Coordinate?) =
            newStationInstance(stationId, stationName, stationPosition)

        /** Name the POI detail uses (closest station row). */
        fun newInstance(stationName: String, closestStationData: ClosestStationData) =
            newClosestStationInstance(stationName, closestStationData)

        /** Name the POI helpers use (a POI with a station). */
        fun factory(poi: PoiBaseLayerData) = newPoiInstance(poi)

        /**
         * Only the POI is stored, and onCreate derives the id, name, position and metadata from
         * it.
         */
        fun newPoiInstance(poi: PoiBaseLayerData) = StationDeparturesBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_POI_DATA, poi)
            }
        }

        /**
         * No position is stored, so these sheets neither draw a route nor open routing, and show
         * the closest station on the map instead.
         */
        fun newClosestStationInstance(
            stationName: String,
            closestStationData: ClosestStationData
        ): StationDeparturesBottomSheetFragment {

            return StationDeparturesBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_STATION_ID, closestStationData.stationId)
                    putString(ARG_STATION_NAME, stationName)
                    putParcelable(ARG_CLOSEST_STATION_DATA, closestStationData)
                }
            }
        }
    }
}
