/*
 * Shows one map point of interest in a bottom sheet: a Compose header and body fed by the POI,
 * routing, nearby-station and departure view models, plus sticky and list buttons for routing,
 * tours, sharing, favourites, revisions, the AR panorama, measuring and weather. The POI comes
 * from the fragment arguments and is read in onCreate, which starts loading in the view models.
 * onViewCreated binds the views, requests a route summary from the current location and asks the
 * map to select and frame the POI. The Compose screens report measured heights through
 * sheetListener, which stores them and triggers a peek recalculation. getPeekRatio turns those
 * heights into the collapsed ratio, and closing the sheet clears the map selection again.
 */
package poi

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsManager
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import app.location2.GpsViewModel
import com.google.android.material.button.MaterialButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.collectAsState
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import app.ar.math.ArCoreSupport as ArCoreChecker
import app.ar.math.ArMode
import app.ui.binding.ComposeHolderBinding
import app.ui.binding.ComposeRootBinding
import app.ui.binding.SectionStickyPoiFooterComposeBinding
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.augmentedreality.ArActivity
import ch.admin.swisstopo.augmentedreality.onboarding.ArOnboardingActivity
import ch.admin.swisstopo.common.StickyButtonsBottomSheet
import ch.admin.swisstopo.geology.ImageModel
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.poi.data.LandmarkImage
import ch.admin.swisstopo.poi.data.PoiMetadata
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.errordialog.ErrorDialogFragment
import app.errordialog.UserFacingError
import app.util2.UnitFormatter
import app.extensions.getHeightWithMargins
import app.extensions.toRectCoord
import app.util.collectWhenStarted
import app.util2.PoiShare
import app.util2.WeatherIntentHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.location2.LocationDetailBottomSheetFragment
import app.measuring.MeasuringBottomSheetFragment
import app.revision.RevisionLocationFragment
import permissions.PermissionRequest
import permissions.createRequest
import photoviewer.PhotoViewerDialogFragment as PhotoViewerFragment
import poi.compose.PoiDetailScreen
import poi.compose.PoiDetailHeader
import app.storage.AppPreferences
import app.publictransport.StationOverviewViewModel as ClosestStationsViewModel
import app.publictransport.StationDeparturesBottomSheetFragment
import app.publictransport.StationDeparturesViewModel
import routing.RoutingBottomSheetFragment
import routing.RoutingViewModel
import app.theme.AppTheme
import app.prilania.TextureType
import app.tour.sections.ShortestType
import tours.TourDetailBottomSheetFragment

/**
 * Gives the base sheet three layouts: the scrolling body, the sticky header and the sticky footer.
 * It implements ErrorDialogListener so that the share error dialog can call back into
 * onActionClicked for a retry.
 */
class PoiDetailBottomSheetFragment : StickyButtonsBottomSheet(
    R.layout.fragment_compose_view,
    R.layout.section_sticky_poi_header_compose,
    R.layout.section_sticky_poi_footer_compose
), ErrorDialogFragment.ErrorDialogListener {

    /**
     * The bindings exist only between onViewCreated and onDestroyView, and the non-null getters
     * below throw if they are used outside that window.
     */
    private var _composeBinding: ComposeRootBinding? = null
    private var _headerBinding: ComposeHolderBinding? = null
    private var _footerBinding: SectionStickyPoiFooterComposeBinding? = null

    private val composeBinding: ComposeRootBinding get() = _composeBinding!!
    private val headerBinding: ComposeHolderBinding get() = _headerBinding!!

    /**
     * These are pixel heights reported by the Compose header and body. They stay 0 until measured,
     * are reset in onDestroyView, and feed getSheetHeight and getPeekRatio.
     */
    private var headerHeight = 0
    private var contentOffset = 0

    /**
     * poi is set in onCreate and read by almost every method. poiMetadata is looked up by the
     * POI's reference class and stays null when the cache is missing or has no entry.
     */
    private lateinit var poi: PoiBaseLayerData
    private var poiMetadata: PoiMetadata? = null
    private var fallbackName: String? = null
    private var searchId: String? = null

    /**
     * The routing model is scoped to the activity, so its durationsFlow outlives this sheet. The
     * other three models are scoped to this fragment.
     */
    private val routeViewModel: RoutingViewModel by activityViewModels()

    private val poiViewModel: PoiDetailViewModel by viewModels()

    private val closestStationsViewModel: ClosestStationsViewModel by viewModels()

    private val stationWeatherViewModel: StationDeparturesViewModel by viewModels()

    private val fullscreenEnabled = true

    private val shouldShowScrim = true

    private val draggable = true

    /**
     * Starts at 0.5 and can be replaced by the base sheet through setSheetHeightRatio;
     * getPeekRatio never returns more than this value on its computed path.
     */
    private var halfExpandedRatio = 0.5f

    override fun hasCloseButton(): Boolean = fullscreenEnabled

    override fun getHalfExpandedRatio(): Float = halfExpandedRatio

    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedRatio = ratio
    }

    /**
     * One object serves both the base sheet's SheetActionListener and the screen's
     * PoiDetailCallback. Each height callback stores its value and then calls
     * updateSlideHintAlpha, so the peek follows the latest measurements.
     */
    private val sheetListener = object : SheetActionListener, PoiDetailCallback {
        fun onContentOffsetMeasured(height: Int) {
            contentOffset = height
            updateSlideHintAlpha()
        }

        // Both this callback and onCopyrightMeasured overwrite the same contentOffset, so
        // whichever report comes last wins.
        override fun onHeightChanged(height: Int) = onContentOffsetMeasured(height)

        // The screen reports the copyright footer's height, which the peek ratio leaves out.
        override fun onCopyrightMeasured(height: Int) = onContentOffsetMeasured(height)

        override fun onLinkClicked(url: String) = onLinkOpened(url)

        override fun onShowAllDeparturesClicked() {
            StationDeparturesBottomSheetFragment
                .newPoiInstance(poi)
                .show(parentFragmentManager)
        }

        override fun onLinkOpened(url: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Without an app that can handle the URL, startActivity would throw
            // ActivityNotFoundException; in that case the click is dropped instead.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(intent)
            }
        }

        // When a station POI is closed, the sheet hands over to that station's departures sheet
        // without a back-stack entry; other POIs simply close.
        override fun onClose() {
            if (poi.stationId != null) {
                StationDeparturesBottomSheetFragment
                    .newPoiInstance(poi)
                    .show(parentFragmentManager, addToBackStack = false)
            }
        }

        fun onHeaderMeasured(height: Int) {
            headerHeight = height
            updateSlideHintAlpha()
        }
    }

    /**
     * Used for the AR onboarding screen. Only RESULT_OK runs openArView again, which re-reads the
     * onboarding flag and then continues with the ARCore and camera checks.
     */
    private val arPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            openArView()
        }
    }

    /**
     * Requests the camera permission for the AR view. If the permission has to be granted in the
     * system settings, a dialog offers the settings intent. A grant returns to openArView, and a
     * refusal does nothing.
     */
    private val cameraPermissionHelper = createRequest(
        Manifest.permission.CAMERA,
        object : PermissionRequest.ResultListener {
            override fun openSettings(intent: Intent) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.camera_permission_alert_title)
                    .setMessage(R.string.camera_permission_alert_message)
                    .setPositiveButton(getString(R.string.onboarding_location_permission_allow_button)) { dialog, _ ->
                        startActivity(intent)
                        dialog.dismiss()
                    }
                    .show()
            }

            override fun onResult(isGranted: Boolean) {
                if (isGranted) {
                    openArView()
                }
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The POI argument is required: a missing arguments bundle or key throws
        // IllegalArgumentException, and a value of another type fails the cast. The fallback name
        // and search ID are optional and may be null.
        poi = (arguments?.get(ARG_POI_DATA)
            ?: throw IllegalArgumentException("Argument '$ARG_POI_DATA' not found")) as PoiBaseLayerData
        fallbackName = arguments?.getString(ARG_FALLBACK_NAME)
        searchId = arguments?.getString(ARG_SEARCH_ID)
        poiMetadata = PoiMetadataCache.cache?.get(poi.poiReferenceClass)

        // Without metadata, the height display defaults to on, while the sun display defaults to
        // off because null == true is false.
        poiViewModel.loadPoi(
            poi,
            poiMetadata?.showHeight ?: true,
            poiMetadata?.showSun == true,
            searchId
        )
        closestStationsViewModel.setClosestStations(poi.closestStations)
        // Only station POIs load departures, using the POI's own coordinate as the user
        // coordinate.
        poi.stationId?.let { stationId ->
            stationWeatherViewModel.selectStation(stationId)
            stationWeatherViewModel.setUserCoord(poi.coordinate)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _composeBinding = ComposeRootBinding.bind(view.findViewById<View>(R.id.composeContent))
        _headerBinding = ComposeHolderBinding.bind(view.findViewById<View>(R.id.composeHeaderContent))
        _footerBinding = SectionStickyPoiFooterComposeBinding.bind(view.findViewById<View>(R.id.composeFooterContent))

        // This local metadata value, read from the cache again, is the one the header and body
        // screens receive.
        val poiMetadata = PoiMetadataCache.cache?.get(poi.poiReferenceClass)

        // Calculates the route summary from the current location to the POI
        viewLifecycleOwner.lifecycleScope.launch {
            // Waits only for the first value the location LiveData emits. If that value is null,
            // no route is requested. requireNotNull throws when the POI coordinate cannot be
            // converted to Lv95Coordinate.
            val location = locationViewModel.location.asFlow().first()
            if (location != null) {
                routeViewModel.routeToCoordinate(
                    location,
                    requireNotNull(Lv95Coordinate.fromCoord(poi.coordinate))
                )
            }
        }

        // collectAsState makes the header recompose whenever the details or distance flows emit.
        // The header reports its height through onHeaderMeasured.
        headerBinding.composeView.setContent {
            AppTheme {
                PoiDetailHeader(
                    poi,
                    poiViewModel.poiDetails.collectAsState(),
                    poiMetadata,
                    poiViewModel.distanceToPoi.collectAsState(),
                    sheetListener::onHeaderMeasured,
                    fallbackName
                )
            }
        }

        // The body screen calls this with a nearby station it picked, and it opens that station's
        // departures sheet.
        val openClosestStation: (ClosestStationData, String) -> Unit = { stationData, stationName ->
            StationDeparturesBottomSheetFragment
                .newInstance(stationName, stationData)
                .show(parentFragmentManager)
        }

        val showLandmarkImages: (List<LandmarkImage>, Int) -> Unit = { images, startIndex ->
            val imageModels = images.map { image ->
                ImageModel(
                    "https://prod-static.maps.example/v20" + image.url,
                    null,
                    "https://prod-static.maps.example/v20" + image.thumbnailUrl,
                    null,
                    image.copyright ?: "",
                    null,
                    1.0,
                    image.license,
                    image.licenseUrl
                )
            }
            PhotoViewerFragment.show(parentFragmentManager, imageModels, startIndex)
        }

        // Unlike the other inputs, departures are passed as the flow itself rather than as
        // collected state.
        composeBinding.composeView.setContent {
            AppTheme {
                PoiDetailScreen(
                    poi,
                    poiMetadata,
                    poiViewModel.altitude.collectAsState(),
                    poiViewModel.poiDetails.collectAsState(),
                    poiViewModel.garrinorStatus.collectAsState(),
                    stationWeatherViewModel.departures,
                    closestStationsViewModel.closestStations.collectAsState(),
                    sheetListener,
                    openClosestStation,
                    poiViewModel.daylight.collectAsState(),
                    showLandmarkImages
                )
            }
        }

        // Selects the POI's feature on the map and zooms to its bounding box. When the POI has no
        // bounding box, it zooms to a rectangle built from its single coordinate.
        mapViewModel.triggerMapEvent {
            selectPoi(poi.featureIdentifier)
            zoomToBoundingBox(poi.boundingBox ?: poi.coordinate.toRectCoord())
        }
        // Repeats the station selection from onCreate each time a view is created.
        poi.stationId?.let { stationId ->
            stationWeatherViewModel.selectStation(stationId)
            stationWeatherViewModel.setUserCoord(poi.coordinate)
        }
    }

    /**
     * Builds every button of the sheet. The listeners below share the LV95 coordinate computed
     * once here.
     */
    override fun initContentViews() {
        val coordinate = Lv95Coordinate.fromCoord(poi.coordinate)

        val onNavigationClickListener = View.OnClickListener {
            // Joins the non-null labels with ", ". For example, labels (Summit, null, Valley) give
            // "Summit, Valley" as the routing destination name.
            val destinationName = PoiTextResolver
                .resolveLabels(requireContext(), poi, poiMetadata)
                .toList()
                .filterNotNull()
                .joinToString(", ")
            // The summary is read when the button is clicked and is null while no route has been
            // computed yet.
            val routeSummary = routeViewModel.durationsFlow.value.getDataOrNull()
            val openRouting = {
                RoutingBottomSheetFragment
                    .newInstance(coordinate, destinationName, routeSummary)
                    .show(parentFragmentManager)
            }
            // Routing opens only after a location is available. Without the permission, the
            // permission request comes first, and the location wait runs only inside its callback.
            if (locationViewModel.hasLocationPermission()) {
                locationViewModel.withLocation { openRouting() }
            } else {
                locationViewModel.requestLocationPermission {
                    locationViewModel.withLocation { openRouting() }
                }
            }
        }
        val onDrawTourClickListener = View.OnClickListener {
            TourDetailBottomSheetFragment
                .newInstance(coordinate.toLegacyCoordinate())
                .show(parentFragmentManager)
        }
        val onArClickListener = View.OnClickListener { openArView() }
        // Adding a favourite needs metadata: without a cache entry the coroutine returns and
        // nothing is shown. Otherwise the created location opens in its detail sheet.
        val onAddToFavoritesClickListener = View.OnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                val location = poiViewModel.addLocationFavorite(
                    requireContext(),
                    poi,
                    PoiMetadataCache.cache?.get(poi.poiReferenceClass) ?: return@launch
                )
                LocationDetailBottomSheetFragment
                    .newInstance(location, false)
                    .show(parentFragmentManager)
            }
        }
        val onShareClickListener = View.OnClickListener { shareAsLink() }

        // The primary button shows the route duration once a summary is available
        viewLifecycleOwner.collectWhenStarted(routeViewModel.durationsFlow) { resource ->
            val routeSummary = resource.getDataOrNull()
            // Runs on every emission of durationsFlow. With a summary, the button shows the
            // formatted shortest duration and a walking or train icon chosen by shortestType;
            // without one, it shows the placeholder label. Both variants open routing.
            if (routeSummary != null) {
                createPrimaryButton({ true }) {
                    text = UnitFormatter.formatDuration(requireContext(), routeSummary.shortestDuration.toDouble())
                    setIconResource(if (routeSummary.shortestType == ShortestType.WALKING) R.drawable.ic_fussweg else R.drawable.ic_train_l)
                    setOnClickListener(onNavigationClickListener)
                }
            } else {
                createPrimaryButton({ true }) {
                    text = ContextCompat.getString(requireContext(), R.string.routing_button_label_placeholder)
                    setIconResource(R.drawable.ic_fussweg)
                    setOnClickListener(onNavigationClickListener)
                }
            }
        }

        // Sticky row: draw tour, share, and more. The more button expands the sheet and scrolls to
        // the full button list.
        createStickyButton({ true }) {
            setImageResource(R.drawable.ic_tour_gps_deselected)
            setOnClickListener(onDrawTourClickListener)
        }
        createStickyButton({ true }) {
            setImageResource(R.drawable.ic_export)
            setOnClickListener(onShareClickListener)
        }
        createStickyButton({ true }) {
            setImageResource(R.drawable.ic_more)
            setOnClickListener {
                setSheetState(BottomSheetBehavior.STATE_EXPANDED)
                showMoreButtons()
            }
        }

        // The overload without isSecondary behaves like isSecondary = false. The first three list
        // buttons repeat the sticky actions in labelled form.
        createListButton({ true }) {
            setText(R.string.location_detail_navigation_button)
            setIconResource(R.drawable.ic_fussweg)
            setOnClickListener(onNavigationClickListener)
        }
        createListButton({ true }) {
            setText(R.string.location_detail_button_draw_tour)
            setIconResource(R.drawable.ic_tour_gps_deselected)
            setOnClickListener(onDrawTourClickListener)
        }
        createListButton({ true }) {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_export)
            text = context.getString(R.string.share_as_link)
            setOnClickListener(onShareClickListener)
        }
        createListButton({ true }, isSecondary = true) {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_marker_favorite)
            text = context.getString(R.string.location_detail_button_add_favorite)
            setOnClickListener(onAddToFavoritesClickListener)
        }
        createListButton({ true }, isSecondary = true) {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_revisionsdienst)
            text = context.getString(R.string.revision_overview_explanation_section_create)
            setOnClickListener {
                // Nothing happens when buildPoiUrl returns null.
                val revisionUrl = PoiTextResolver.buildPoiUrl(requireContext(), poiMetadata, poi)
                if (revisionUrl != null) {
                    // OpenStreetMap data is corrected through a new note on openstreetmap.org
                    if (revisionUrl.startsWith("https://www.openstreetmap.org")) {
                        // The note link puts the map at zoom 15, with coordinate y before x. The
                        // analytics event records both the source URL and the note URL before the
                        // browser opens.
                        val noteUrl =
                            "https://www.openstreetmap.org/note/new#map=15/" + poi.coordinate.y + "/" + poi.coordinate.x
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(noteUrl))
                        AnalyticsManager.trackEvent(AnalyticsEvent.OSMNote(revisionUrl, noteUrl))
                        startActivity(intent)
                        return@setOnClickListener
                    }
                    // Every other revision URL opens the in-app revision form for this single
                    // coordinate, with a back-stack entry.
                    RevisionLocationFragment
                        .newInstance(arrayListOf(coordinate))
                        .show(parentFragmentManager, addToBackStack = true)
                }
            }
        }
        // Without ARCore support the panorama button stays hidden.
        createListButton({ ArCoreChecker.isSupported(requireContext()) }, isSecondary = true) {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_panorama)
            text = context.getString(R.string.location_detail_button_panorama_mode)
            setOnClickListener(onArClickListener)
        }
        createListButton({ true }, isSecondary = true) {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_measure_2)
            text = context.getString(R.string.measure)
            setOnClickListener {
                MeasuringBottomSheetFragment
                    .newInstance(false, coordinate.toLegacyCoordinate())
                    .show(parentFragmentManager)
            }
        }
        createListButton({ true }, isSecondary = true) {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_weather)
            text = context.getString(R.string.location_detail_button_weather)
            setOnClickListener {
                // The weather screen is opened through an intent built from the LV95 coordinate.
                startActivity(WeatherIntentHelper.createIntent(requireContext(), coordinate))
            }
        }
    }

    /**
     * Runs in the view's lifecycle scope, so it must be called while a view exists. A resolved
     * search ID becomes a share intent with y, x and the ID, shown in a chooser. A network error
     * shows a dialog whose action leads back here through onActionClicked.
     */
    fun shareAsLink() {
        viewLifecycleOwner.lifecycleScope.launch {
            when (val result = poiViewModel.resolveSearchId(poi)) {
                is PoiDetailViewModel.SearchIdResult.Success -> {
                    val intent = PoiShare.buildShareIntent(
                        requireContext(),
                        poi.coordinate.y,
                        poi.coordinate.x,
                        result.searchId
                    )
                    startActivity(
                        Intent.createChooser(
                            intent,
                            ContextCompat.getString(requireContext(), R.string.share_as_link)
                        )
                    )
                }

                is PoiDetailViewModel.SearchIdResult.NetworkError -> {
                    val dialog = ErrorDialogFragment.newInstance(UserFacingError.ShareLinkConnectionError)
                    // The listener is set so that a retry from the dialog comes back to
                    // onActionClicked.
                    dialog.setListener(this@PoiDetailBottomSheetFragment)
                    dialog.show(parentFragmentManager, ErrorDialogFragment.getTagName())
                }
            }
        }
    }

    /**
     * The gates run in order: onboarding, ARCore install, camera permission, then the AR activity.
     * Each gate that stops the flow resumes it later through arPermissionLauncher, the install
     * request or cameraPermissionHelper. The method returns at once when the fragment is not
     * attached.
     */
    private fun openArView() {
        val activity = activity ?: return
        val arMode = ArMode.VR
        // The onboarding has to be completed before the AR view opens
        if (!AppPreferences.getInstance(activity).isArOnboardingFinished(arMode)) {
            arPermissionLauncher.launch(ArOnboardingActivity.createIntent(activity, arMode))
            return
        }
        ArCoreChecker.checkInstallRequired(activity, { installRequired ->
            if (installRequired) {
                ArCoreChecker.showInstallDialog(activity) {
                    ArCoreChecker.requestInstall(activity)
                }
            } else if (!cameraPermissionHelper.areAllGranted()) {
                cameraPermissionHelper.request()
            } else {
                val coordinate = Lv95Coordinate.fromCoord(poi.coordinate)
                // A POI without elevation is placed at 0.0.
                val elevation = poi.elevation?.toDouble() ?: 0.0
                val arArguments = ArActivity.Arguments(
                    coordinate,
                    elevation,
                    mode = ArMode.VR,
                    textureType = TextureType.LUFTBILD
                )
                startActivity(ArActivity.createIntent(requireContext(), arArguments))
            }
        })
    }

    /**
     * Only the share connection error is retried; the action of any other error is ignored.
     */
    override fun onActionClicked(dialog: DialogFragment, userFacingError: UserFacingError) {
        if (userFacingError == UserFacingError.ShareLinkConnectionError) {
            shareAsLink()
        }
    }

    /**
     * Checks membership in ClassNameRegistry.classNames; a null className is passed on to contains
     * as it is.
     */
    override fun isSameClassName(className: String?): Boolean {
        return ClassNameRegistry.classNames.contains(className)
    }

    /**
     * Undoes the map changes from onViewCreated: clears the selection, deselects the POI's feature
     * and restores the camera.
     */
    override fun onActiveClose(backpressed: Boolean) {
        super.onActiveClose(backpressed)
        mapViewModel.triggerMapEvent {
            clearSelection()
            deselectFeature(poi.featureIdentifier)
            restoreCamera()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the bindings keeps the destroyed views from being held while the fragment
        // itself lives on.
        _composeBinding = null
        _headerBinding = null
        _footerBinding = null
        // The heights were the old view's; a new view measures its own.
        headerHeight = 0
        contentOffset = 0
    }

    // The names this sheet uses for the base sheet's members: the map and the activity's GPS
    // state, the sheet state, the highlighted buttons, the peek recalculation.
    private val mapViewModel get() = drawerViewModel

    private val locationViewModel get() = sheetDataViewModel

    // Runs the block once a location is known.
    private fun GpsViewModel.withLocation(block: () -> Unit) = requestLocation(block)

    private fun setSheetState(state: Int) = applyState(state)

    private fun showMoreButtons() = scrollToStickyButtons()

    // Only once the content has a height: before that the ratio would count the footer alone.
    private fun updateSlideHintAlpha() {
        if ((_composeBinding?.root?.height ?: 0) > 0) waitForPeekLayout()
    }

    // The button forms this sheet uses, on the base sheet's buttons: the primary button is the
    // large sticky button, secondary list buttons go to the regular list below the highlighted one.
    private fun createPrimaryButton(isVisible: () -> Boolean, layout: MaterialButton.() -> Unit) =
        createLargeStickyButton(isVisible) { it.layout() }

    /**
     * Always passes { true } and false to the base overload.
     */
    private fun createStickyButton(isVisible: () -> Boolean, layout: ImageButton.() -> Unit) =
        createStickyButton(isVisible, { true }, false) { it.layout() }

    /**
     * Passes true as the base's third argument. The overload below passes !isSecondary, so
     * isSecondary = true gives false.
     */
    private fun createListButton(isVisible: () -> Boolean, layout: MaterialButton.() -> Unit) =
        createListButton(isVisible, { true }, true) { it.layout() }

    private fun createListButton(isVisible: () -> Boolean, isSecondary: Boolean, layout: MaterialButton.() -> Unit) =
        createListButton(isVisible, { true }, !isSecondary) { it.layout() }

    // The base sheet's sheetHeight (the whole view) has this JVM name already.
    @JvmName("getPoiSheetHeight")
    private fun getSheetHeight(): Int {
        // Sum of the drag indicator, the header and the bottom button layout. For example, 40 +
        // 200 + 120 gives 360 px.
        return getBaseSheetHeight() + headerHeight + getStickyButtonsHeight()
    }

    // The drag indicator above the header.
    private fun getBaseSheetHeight(): Int = getDragIndicatorHeight()

    private fun getStickyButtonsHeight(): Int = bottomButtonLayout.height

    // The height the sheet can take; at least 1 so the ratio below never divides by 0.
    private fun getSheetContainerHeight(): Float = (view?.height ?: 0).coerceAtLeast(1).toFloat()

    /**
     * Only POIs without an apiId and with a view get a computed ratio; the rest use 0.5. For
     * example, sheet 360 + content 800 + row 100 − offset 60 = 1200 over a 2000 px container gives
     * 0.6, which is capped at 0.5. With content 300, the result is 700 / 2000 = 0.35.
     */
    override fun getPeekRatio(): Float {
        if (poi.apiId == null && view != null) {
            val sheetHeight = getSheetHeight()
            val contentHeight = composeBinding.root.getHeightWithMargins()
            val stickyButtonsHeight = view
                ?.let { stickyButtonsRow }
                ?.height
                ?.toFloat() ?: 0f
            return minOf(
                halfExpandedRatio,
                (sheetHeight + contentHeight + stickyButtonsHeight - contentOffset) / getSheetContainerHeight()
            )
        }
        return 0.5f
    }

    /**
     * Returns the same pixel sum as getSheetHeight, in pixels and not as a ratio.
     */
    override fun getBasePeekHeight(): Int? {
        return getSheetHeight()
    }

    companion object {

        private const val ARG_POI_DATA = "ARG_POI_DATA"
        private const val ARG_FALLBACK_NAME = "ARG_FALLBACK_NAME"
        private const val ARG_SEARCH_ID = "ARG_SEARCH_ID"

        /**
         * Stores the POI and the two optional strings under the keys that onCreate reads. Null
         * strings are stored as null and come back as null.
         */
        fun newInstance(poi: PoiBaseLayerData, fallbackName: String?, searchId: String?): PoiDetailBottomSheetFragment {
            return PoiDetailBottomSheetFragment().apply {
                arguments = bundleOf(
                    ARG_POI_DATA to poi,
                    ARG_FALLBACK_NAME to fallbackName,
                    ARG_SEARCH_ID to searchId
                )
            }
        }
    }
}
