/*
 * Shows a bottom sheet with the details of a GPS position: the user's location in LV95
 * coordinates, altitude, accuracy and the nearest named place. Location updates from the shared
 * sheet view model go to GpsDetailViewModel, which looks up the nearest place. Its loading, result
 * or error state redraws the content and stores the current GpsWaypoint, and every action button
 * works from that stored waypoint. Two button sets exist, a sticky row for the collapsed sheet and
 * a full row for the expanded sheet. Slide callbacks cross-fade the two rows, and state callbacks
 * switch which one is visible.
 */
package gps

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.ar.math.ArCoreSupport
import app.ar.math.ArMode
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.augmentedreality.ArActivity
import ch.admin.swisstopo.augmentedreality.ArActivity.ArActivityArguments
import ch.admin.swisstopo.augmentedreality.onboarding.ArOnboardingActivity
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.net.model.location.Location as LocationModel
import app.util2.BottomSheetSlideListener
import helpers.CameraPermissionHelper as CameraPermissions
import app.util2.PoiShare
import app.util2.UnitFormatter
import app.util2.WeatherIntentHelper
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import app.location2.LocationDetailBottomSheetFragment
import app.location2.Waypoint2.GpsWaypoint
import location.LocationServiceController
import app.map.ui.MapTextures
import app.measuring.MeasuringBottomSheetFragment
import app.mapui.PoiOverlayCallbacks
import app.storage.AppPreferences
import app.prilania.TextureType
import tours.TourDetailBottomSheetFragment
import util.getBottomPx
import app.util.setDebouncedClickListener
import app.extensions.formatForCoordinateSystem

class GpsDetailSheet : BottomSheetFragment(contentLayoutRes = R.layout.fragment_gps_detail_sheet) {

    // Collapsed bottom sheet state
    override fun getDefaultSheetState(): Int = 4
    /**
     * Ratio used for the half-expanded state; stays 0.5 until the base class supplies another
     * value through setSheetHeightRatio.
     */
    private var halfExpandedSheetRatio: Float = 0.5f

    override fun getHalfExpandedRatio(): Float = halfExpandedSheetRatio

    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedSheetRatio = ratio
    }

    private lateinit var addFavoriteButton: Button
    private lateinit var arButton: Button
    private lateinit var weatherButton: Button
    private lateinit var collapsedArButton: ImageButton
    private lateinit var collapsedDrawTourButton: Button
    private lateinit var collapsedMoreButton: ImageButton
    private lateinit var collapsedShareAsLinkButton: ImageButton
    private lateinit var detailButtons: ConstraintLayout
    private lateinit var drawTourButton: Button
    private lateinit var shareAsLinkButton: Button
    private lateinit var measureButton: Button
    private lateinit var gpsAltitude: TextView
    private lateinit var gpsAltitudeAccuracy: TextView
    private lateinit var gpsContainer: ViewGroup
    private lateinit var gpsCoordinateAccuracy: TextView
    private lateinit var gpsCoordinates: TextView
    private lateinit var gpsNearby: TextView
    private lateinit var locationSettings: LocationServiceController
    private lateinit var stickyActionButtons: ViewGroup
    private lateinit var storageManager: AppPreferences

    /**
     * Last waypoint received from the nearest-location view model; the source for lv95Coordinate
     * and the favorite to save, and null until the first state arrives.
     */
    private var gpsLocationDetails: GpsWaypoint? = null

    /**
     * Passed to the AR view as altitude, which falls back to 0.0 while this is null.
     */
    private var observerHeight: Double? = null

    // Click radius read from the fragment arguments
    private var clickRadius: Int = 0

    // Button visibility flags, updated from the bottom sheet state callback
    private var sheetCollapsed = true
    private var sheetExpanded = false

    /**
     * Read from the arguments in onViewCreated; when false, both the expanded and the collapsed
     * draw-tour buttons stay hidden whatever the sheet state.
     */
    private var canCreateTour = true

    override fun isMarginsPreserved(): Boolean = true

    /**
     * Peek height as a fraction of the sheet height: header inset, the GPS block, one button row
     * and spacing above and below it. Example: inset 200 + container bottom 300 + button 120 +
     * spacing 2×32 = 684 px on a 1800 px sheet gives 0.38.
     */
    override fun getPeekRatio(): Float {
        val sheetView = view ?: return halfExpandedSheetRatio
        val bottomInset = getBottomInsetPx() ?: 0
        val contentSpacing = resources.getDimensionPixelSize(R.dimen.spacing_medium_large) * 2
        val buttonHeight = resources.getDimensionPixelSize(R.dimen.location_detail_button_height)

        val requiredPeek = (bottomInset + gpsContainer.getBottomPx() + buttonHeight + contentSpacing)

        // The result is clamped to 0..1 so that a layout taller than the sheet cannot produce an
        // invalid ratio.
        return (requiredPeek.toFloat() / sheetView.height).coerceIn(0f, 1f)
    }

    /**
     * Height taken by the drag indicator plus the title group, each with its top and bottom
     * margins; null while the drag indicator cannot be found, and callers then treat the inset as
     * 0.
     */
    override fun getBottomInsetPx(): Int? {
        val dragIndicator = findView<ImageView>(R.id.bottom_sheet_drag_indicator) ?: return null
        val headerGroup = findView<ViewGroup>(R.id.ort_detail_title_group)

        val dragIndicatorHeight =
            dragIndicator.height + ((dragIndicator.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                ((dragIndicator.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

        val titleHeight =
            headerGroup.height + ((headerGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                ((headerGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

        return dragIndicatorHeight + titleHeight
    }

    val isDraggable = true

    override fun isFullExpandAllowed(): Boolean = true

    override val hasCloseButton: Boolean = true

    /**
     * Peek height in pixels without the button row: header inset plus the bottom edge of the GPS
     * block. onSlideOffsetChanged uses it as the base of its alpha range.
     */
    override fun getBasePeekHeight(): Int {
        val bottomInset = getBottomInsetPx() ?: 0
        return bottomInset + gpsContainer.getBottomPx()
    }

    /**
     * Highest slide ratio the sheet needs to show all content, so the sheet does not open beyond
     * its content; falls back to 1 when the view, the holder top or the content group is missing.
     */
    override fun getMaxSlideRatio(): Float {
        val sheetView = view ?: return 1f
        val contentHolderTop = getContentHolderTop() ?: return 1f
        val contentGroup = findView<ViewGroup>(R.id.ort_detail_content_group) ?: return 1f

        // Measure the actual content height, at the width inside its padded holder
        val holder = contentGroup.parent as View
        // Measured at the holder's inner width with an unspecified height, so measuredHeight is
        // the full content height even when the content is currently clipped.
        contentGroup.measure(
            View.MeasureSpec.makeMeasureSpec(
                holder.width - holder.paddingLeft - holder.paddingRight, View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        val measuredContentHeight = contentGroup.measuredHeight

        val requiredHeight = contentHolderTop + measuredContentHeight
        // The top margin is added to the sheet height so the ratio refers to the whole area the
        // sheet can occupy. Example: holder top 300 + content 900 = 1200 over 1900 + 100 gives
        // 0.6.
        val sheetHeight =
            sheetView.height + ((sheetView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        val ratio = requiredHeight.toFloat() / sheetHeight
        return ratio.coerceIn(0f, 1f)
    }

    /**
     * Converts the raw slide offset into a 0..1 fade value that starts once the sheet passes the
     * peek height.
     */
    override fun onSlideOffsetChanged(bottomSheet: View, slideOffset: Float) {
        super.onSlideOffsetChanged(bottomSheet, slideOffset)
        val sheetView = view ?: return
        val maxSlide = getMaxSlideRatio()
        // Example: base peek 500 px on a 2000 px view gives 0.25; with maxSlide 0.8, basePeekSlide
        // is 0.2 and slideRange 0.6.
        val sheetHeightOffset = getBasePeekHeight().toFloat() / sheetView.height
        val peekRatio = getPeekRatio()
        val basePeekSlide = sheetHeightOffset * maxSlide
        val slideRange = maxSlide - basePeekSlide
        // Offset at which the sheet passes the peek height, relative to the remaining slide range
        val ratioToPeek = (peekRatio * maxSlide - basePeekSlide) / slideRange
        // Continuing the example with peekRatio 0.4: ratioToPeek = (0.32 − 0.2) / 0.6 = 0.2. A
        // slideOffset of 0.5 then yields (0.5 − 0.2) / 0.6 = 0.5, and any offset at or below 0.2
        // yields 0.
        updateSheetAlpha(if (slideOffset > ratioToPeek) (slideOffset - ratioToPeek) / slideRange else 0f)
    }

    override fun shouldAnimateOnStart(): Boolean = false

    /** The sticky row holds the collapsed action buttons, so the base shows it. */
    override fun isUsingWhiteBackground(): Boolean = true

    /**
     * Both singletons are fetched here, before onViewCreated, because the favorite, unit and AR
     * code reads them later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationSettings = LocationServiceController.getInstance(requireContext())
        storageManager = AppPreferences.getInstance(requireContext())
    }

    /**
     * All view lookups, button wiring and observers run only inside arguments?.let, so the
     * fragment depends on the arguments set by newInstance.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            this.canCreateTour = it.getBoolean(ARG_KEY_CAN_CREATE_TOUR, true)
            gpsContainer = findView(R.id.location_detail_gps_container)
            gpsCoordinates = findView(R.id.location_detail_gps_coordinates)
            gpsCoordinateAccuracy = findView(R.id.location_detail_gps_coordinate_accuracy)
            gpsAltitude = findView(R.id.location_detail_gps_altitude)
            gpsAltitudeAccuracy = findView(R.id.location_detail_gps_altitude_accuracy)
            gpsNearby = findView(R.id.location_detail_gps_nearby)
            detailButtons = findView(R.id.location_detail_buttons)
            drawTourButton = findView(R.id.location_draw_tour_button)
            arButton = findView(R.id.location_panorama_button)
            addFavoriteButton = findView(R.id.location_add_favorite_button)
            measureButton = findView(R.id.location_measure_button)
            weatherButton = findView(R.id.location_weather_button)
            shareAsLinkButton = findView(R.id.location_share_as_link_button)

            // The sticky row must be inflated first, because the setup calls after it attach
            // listeners to the collapsed buttons it creates.
            setupStickyButtons()
            setupDrawTourButtons()
            setupArButtons()
            setupMeasureButton()
            setupWeatherButton()
            setupShareButtons()
            setupMoreButton()
            setupFavoriteButton()
            setupBottomSheetCallback()
            setupCopyOnClick()

            // Each new device location starts a nearest-place lookup, and the resulting states
            // come back through gpsNearestViewModel.state below.
            sheetDataViewModel.location.observe(
                viewLifecycleOwner,
                Observer { selectedLocation ->
                    onLocationUpdate(selectedLocation)
                },
            )

            gpsNearestViewModel.state.observe(
                viewLifecycleOwner,
                Observer { state ->
                    showNearestLocationState(state)
                },
            )

            // Choosing a nearby place opens that place in its own location detail sheet.
            gpsNearestViewModel.selectedLocation.observe(
                viewLifecycleOwner,
                Observer {
                    onLocationSelected(it)
                },
            )

            // A collapse event from the shared sheet view model moves this sheet back to the
            // collapsed state.
            sheetViewModel.collapseEvent.observe(
                viewLifecycleOwner,
                Observer { collapse -> if (collapse) applyState(4) },
            )

            // Only done while no waypoint has been received yet; clickRadius is later used as the
            // radius for retrying after an error.
            if (gpsLocationDetails == null) {
                readClickRadius()
            }
        }
    }

    /**
     * Scoped to this fragment, unlike the activity-scoped sheet view models, so its state lasts
     * only as long as this sheet.
     */
    private val gpsNearestViewModel: GpsDetailViewModel by viewModels()

    /**
     * A close by back press leaves the map selection in place; any other close clears it through a
     * map event.
     */
    override fun onActiveClose(backpressed: Boolean) {
        if (!backpressed) {
            drawerViewModel.triggerMapEvent { clearSelection() }
        }
    }

    private fun setupBottomSheetCallback() {
        addBottomSheetCallback(object : BottomSheetSlideListener() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Maps the sheet state to the two flags that decide which button set is visible.
                when (newState) {
                    // expanded
                    3 -> {
                        sheetExpanded = true
                        sheetCollapsed = false
                    }

                    // collapsed
                    4 -> {
                        sheetExpanded = false
                        sheetCollapsed = true
                    }

                    else -> {
                        // Any other state, such as dragging or half expanded, keeps both button
                        // sets visible, and updateSheetAlpha fades between them.
                        sheetExpanded = true
                        sheetCollapsed = true
                    }
                }
                updateButtonsForState(sheetExpanded, sheetCollapsed)
            }
        })
    }

    /**
     * Builds the collapsed-state action row and attaches it to the base class's bottom button
     * layout, outside the scrolling content.
     */
    private fun setupStickyButtons() {
        // Inflate and add sticky action buttons
        stickyActionButtons = layoutInflater.inflate(
            R.layout.gps_detail_bottomsheet_sticky_bottom,
            bottomButtonLayout,
            false,
        ) as ViewGroup

        // Get references to collapsed state buttons
        collapsedDrawTourButton = stickyActionButtons.findViewById<Button>(R.id.location_draw_tour_button_collapsed)!!
        collapsedArButton = stickyActionButtons.findViewById<ImageButton>(R.id.location_panorama_button_collapsed)!!
        collapsedMoreButton = stickyActionButtons.findViewById<ImageButton>(R.id.location_more_button_collapsed)!!
        collapsedShareAsLinkButton =
            stickyActionButtons.findViewById<ImageButton>(R.id.location_share_as_link_button_collapsed)!!
        // The edit-favorite button in the shared sticky layout is always hidden, because this
        // sheet offers no favorite editing.
        stickyActionButtons.findViewById<ImageButton>(R.id.location_edit_favorite_button_collapsed)!!.isGone = true

        bottomButtonLayout.addView(stickyActionButtons)
    }

    companion object {
        private const val ARG_KEY_CLICK_COORDINATE = "ARG_KEY_CLICK_COORDINATE"
        private const val ARG_KEY_CLICK_RADIUS = "ARG_KEY_CLICK_RADIUS"
        private const val ARG_KEY_CAN_CREATE_TOUR = "ARG_KEY_CAN_CREATE_TOUR"
        private const val REQUEST_CAMERA_PERMISSION = "android.permission.CAMERA"
        private const val REQUEST_CAMERA_PERMISSION_CODE = 401
        private const val REQUEST_AR_ON_BOARDING_CODE = 402

        /**
         * Canonical class name, exposed for callers that identify this sheet by tag.
         */
        val tag = GpsDetailSheet::class.java.canonicalName

        /**
         * Creates the sheet with the clicked coordinate, the search radius for the nearest place
         * and whether tour creation is offered.
         */
        fun newInstance(lv95Coordinate: Lv95Coordinate, radius: Int, canCreateTour: Boolean): GpsDetailSheet {
            val fragment = GpsDetailSheet()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_KEY_CLICK_COORDINATE, lv95Coordinate)
                putInt(ARG_KEY_CLICK_RADIUS, radius)
                putBoolean(ARG_KEY_CAN_CREATE_TOUR, canCreateTour)
            }
            return fragment
        }
    }

    private fun setupDrawTourButtons() {
        drawTourButton.setDebouncedClickListener(onClick = ::onDrawTourClick)
        collapsedDrawTourButton.setOnClickListener(::onCollapsedDrawTourClick)
    }

    private fun setupArButtons() {
        arButton.setDebouncedClickListener(onClick = ::onArClick)
        collapsedArButton.setOnClickListener(::onCollapsedArClick)
    }

    private fun setupMeasureButton() {
        measureButton.setDebouncedClickListener(onClick = ::onMeasureClick)
    }

    private fun setupMoreButton() {
        collapsedMoreButton.setOnClickListener(::onMoreClick)
    }

    private fun setupShareButtons() {
        shareAsLinkButton.setDebouncedClickListener(onClick = ::onShareAsLinkClick)
        collapsedShareAsLinkButton.setOnClickListener(::onCollapsedShareClick)
    }

    private fun setupWeatherButton() {
        weatherButton.setDebouncedClickListener(onClick = ::onWeatherClick)
    }

    private fun setupFavoriteButton() {
        addFavoriteButton.setDebouncedClickListener(onClick = ::onAddFavoriteClick)
    }

    /**
     * Only the coordinate text is wired, so copyCoordinates can cast its view to TextView.
     */
    private fun setupCopyOnClick() {
        val copyOnClickListener = View.OnClickListener(::copyCoordinates)
        gpsCoordinates.setOnClickListener(copyOnClickListener)
    }

    /**
     * Called from onStop to switch the GPS layer back to the style created with false, undoing the
     * style set in onViewPosted.
     */
    private fun setupMapStyle() {
        drawerViewModel.triggerMapEvent {
            val context = this@GpsDetailSheet.context ?: return@triggerMapEvent
            gpsLayer.updateStyle(
                MapTextures.createGpsStyle(
                    context,
                    false,
                ),
            )
        }
    }

    /**
     * Layout-dependent work is deferred to a post so view heights are known before the sheet
     * ratios are computed.
     */
    override fun onStart() {
        super.onStart()
        setupViewPost()
    }

    private fun setupViewPost() {
        view?.post { onViewPosted() }
    }

    /**
     * Recomputes ratios and state with measured views, removes the POI overlay listener and
     * switches the GPS layer to the style created with true while this sheet is shown.
     */
    private fun onViewPosted() {
        updateRatiosAndStateOfBottomSheet()
        context?.let { PoiOverlayCallbacks.getInstance(it) }?.clearListener()
        drawerViewModel.triggerMapEvent {
            val context = this@GpsDetailSheet.context ?: return@triggerMapEvent
            gpsLayer.updateStyle(
                MapTextures.createGpsStyle(
                    context,
                    true,
                ),
            )
        }
    }

    override fun onStop() {
        super.onStop()
        setupMapStyle()
    }

    private fun onArClick(view: View) {
        openArView()
    }

    private fun onCollapsedArClick(view: View) {
        openArView()
    }

    /**
     * Does nothing until a coordinate is known, that is until a waypoint has arrived.
     */
    private fun onDrawTourClick(view: View) {
        val lv95Coordinate = lv95Coordinate ?: return

        TourDetailBottomSheetFragment.newInstance(lv95Coordinate.toLegacyCoordinate())
            .show(parentFragmentManager)
    }

    private fun onCollapsedDrawTourClick(view: View) {
        onDrawTourClick(view)
    }

    private fun onMeasureClick(view: View) {
        val lv95Coordinate = lv95Coordinate ?: return

        // True only when location is enabled and the sheet data view model already holds a
        // location value.
        val hasGpsEnabled =
            (if (sheetDataViewModel.locationEnabled) sheetDataViewModel.location.value else null) != null

        MeasuringBottomSheetFragment.newInstance(
            hasGpsEnabled,
            lv95Coordinate.toLegacyCoordinate(),
        ).show(parentFragmentManager)
    }

    private fun onMoreClick(view: View) {
        // Expand the sheet
        applyState(3)
    }

    private fun onShareAsLinkClick(view: View) {
        shareLocationAsLink()
    }

    private fun onCollapsedShareClick(view: View) {
        shareLocationAsLink()
    }

    private fun onWeatherClick(view: View) {
        val lv95Coordinate = lv95Coordinate ?: return
        val intent = WeatherIntentHelper.createIntent(requireContext(), lv95Coordinate)
        startActivity(intent)
    }

    /**
     * Converts the LV95 coordinate to WGS84 latitude and longitude for the shared link and shows a
     * chooser titled with the share string.
     */
    private fun shareLocationAsLink() {
        val lv95Coordinate = lv95Coordinate ?: return
        val wgs84Coordinate = CoordinateSystemHelper.lv95ToWgs84(lv95Coordinate.toLegacyCoordinate())
        val shareIntent =
            PoiShare.buildShareIntent(
                requireContext(),
                wgs84Coordinate.latitude,
                wgs84Coordinate.longitude,
                null,
            )
        startActivity(
            Intent.createChooser(shareIntent, ContextCompat.getString(requireContext(), R.string.share_as_link)),
        )
    }

    /**
     * Prefers the nearest place found on the map; otherwise it builds a location from the bare
     * coordinate. If neither exists, null is passed on to the view model.
     */
    private fun onAddFavoriteClick(view: View) {
        val locationToSave =
            gpsLocationDetails?.mapLocation ?: lv95Coordinate?.let { LocationModel.create(view.context, it) }
        saveLocation(locationToSave)
    }

    /**
     * Copies the displayed coordinate text with the app name as clip label and confirms it with a
     * short toast.
     */
    private fun copyCoordinates(view: View) {
        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(getString(R.string.app_name), (view as TextView).text)
        clipboard.setPrimaryClip(clipData)

        Toast.makeText(requireContext(), R.string.copy_coordinates_toast, Toast.LENGTH_SHORT).show()
    }

    private fun onLocationSelected(location: LocationModel) {
        LocationDetailBottomSheetFragment.newInstance(location)
            .show(parentFragmentManager)
    }

    /**
     * The radius comes straight from the arguments and defaults to 50 when missing, independent of
     * clickRadius.
     */
    private fun onLocationUpdate(location: Location) {
        gpsNearestViewModel.loadNearestLocation(location, arguments?.getInt(ARG_KEY_CLICK_RADIUS, 50) ?: 50)
    }

    /**
     * The error message replaces the nearby-place text. When a retry callback is given, the retry
     * button is shown and works once: it clears its own listener, hides itself, shows the loading
     * view and then retries.
     */
    private fun showGpsError(errorString: Int, onRetryClickListener: (() -> Unit)?) {
        val loadingView = findView<View>(R.id.loading_view)
        val errorView = findView<TextView>(R.id.location_detail_gps_nearby)
        val button = findView<View>(R.id.locaton_detail_gps_error_retry_button)
        errorView.setText(errorString)
        if (onRetryClickListener != null) {
            button.setOnClickListener {
                button.setOnClickListener(null)
                button.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
                onRetryClickListener()
            }
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    private fun onPermissionDialogOk(activity: FragmentActivity, dialogInterface: DialogInterface, i: Int) {
        CameraPermissions.openSettings(activity)
        dialogInterface.dismiss()
    }

    /**
     * Handles only the camera request made by openArView. When granted, the AR flow restarts. When
     * denied and the system no longer offers a rationale, as after a permanent denial, a dialog
     * points the user to the app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CAMERA_PERMISSION_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        activity?.let {
            if (CameraPermissions.hasPermission(it)) {
                openArView()
            } else {
                if (!shouldShowRequestPermissionRationale(REQUEST_CAMERA_PERMISSION)) {
                    AlertDialog.Builder(it)
                        .setTitle(R.string.camera_permission_alert_title)
                        .setMessage(R.string.camera_permission_alert_message)
                        .setPositiveButton(getString(R.string.onboarding_location_permission_allow_button)) { dialogInterface, i -> onPermissionDialogOk(it, dialogInterface, i) }
                        .show()
                }
            }
        }
    }

    /**
     * Expanded buttons need isExpanded and collapsed ones need isCollapsedState. Tour and AR
     * buttons also require canCreateTour and ARCore support. The add-favorite button is never
     * hidden here.
     */
    private fun updateButtonsForState(isExpanded: Boolean, isCollapsedState: Boolean) {
        drawTourButton.isGone = !isExpanded || !canCreateTour
        collapsedDrawTourButton.isGone = !isCollapsedState || !canCreateTour

        // ARCore support is queried again on every state change rather than cached.
        val arAvailable = ArCoreSupport.isSupported(requireContext())

        arButton.isGone = !isExpanded || !arAvailable
        collapsedArButton.isGone = !isCollapsedState || !arAvailable

        measureButton.isGone = !isExpanded
        weatherButton.isGone = !isExpanded
        shareAsLinkButton.isGone = !isExpanded

        collapsedShareAsLinkButton.isGone = !isCollapsedState
        collapsedMoreButton.isGone = !isCollapsedState
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_AR_ON_BOARDING_CODE && resultCode == Activity.RESULT_OK) {
            openArView()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Expanded buttons take the offset as alpha and collapsed buttons take its inverse, so the two
     * rows cross-fade.
     */
    private fun updateSheetAlpha(slideOffset: Float) {
        // Fade in for buttons in expanded view
        val alpha = slideOffset.coerceIn(0f, 1f)
        drawTourButton.alpha = alpha
        arButton.alpha = alpha
        addFavoriteButton.alpha = alpha
        measureButton.alpha = alpha
        weatherButton.alpha = alpha
        shareAsLinkButton.alpha = alpha

        // Reverse fade for collapsed buttons
        val collapsedAlpha = (1f - slideOffset).coerceIn(0f, 1f)
        stickyActionButtons.alpha = collapsedAlpha
        // The sticky row is removed from view once its alpha drops to 0.1 or below, which happens
        // at offsets of 0.9 and above.
        stickyActionButtons.isVisible = collapsedAlpha > 0.1f
        collapsedDrawTourButton.alpha = collapsedAlpha
        collapsedArButton.alpha = collapsedAlpha
        collapsedShareAsLinkButton.alpha = collapsedAlpha
        collapsedMoreButton.alpha = collapsedAlpha
    }

    /**
     * Runs a chain of checks, and each interrupted step re-enters this method later. If onboarding
     * is unfinished, the onboarding activity starts and onActivityResult calls back here on
     * RESULT_OK. Next, ARCore may need installing, and a missing camera permission is requested,
     * with onRequestPermissionsResult calling back here. Only after all checks pass does the AR
     * activity start.
     */
    private fun openArView() {
        val activity = activity ?: return
        if (!AppPreferences.getInstance(activity).isArOnboardingFinished(ArMode.VR)) {
            startActivityForResult(
                ArOnboardingActivity.createIntent(activity, ArMode.VR),
                REQUEST_AR_ON_BOARDING_CODE,
            )
            return
        }

        // Checked after the onboarding step, so onboarding can still start before any waypoint has
        // been loaded.
        val coordinate = this.lv95Coordinate ?: return

        val altitude = observerHeight ?: 0.0
        val arActivityArguments = ArActivityArguments(
            lv95Coordinate = coordinate,
            altitude = altitude,
            arMode = ArMode.VR,
            selectedTextureType = TextureType.LUFTBILD,
        )

        // The install dialog only triggers the ARCore install request; the AR view is not opened
        // automatically afterwards.
        ArCoreSupport.checkAvailability(activity, { installRequired ->
            if (installRequired) {
                ArCoreSupport.showInstallDialog(activity) { ArCoreSupport.requestInstall(activity) }
            } else {
                if (!CameraPermissions.hasPermission(activity)) {
                    requestPermissions(arrayOf(REQUEST_CAMERA_PERMISSION), REQUEST_CAMERA_PERMISSION_CODE)
                } else {
                    startActivity(ArActivity.createIntent(requireContext(), arActivityArguments))
                }
            }
        })
    }

    /**
     * Prefers the nearest place's coordinate. Otherwise the device location is converted from
     * EPSG:4326, with x as longitude and y as latitude, to EPSG:2056. Null while no waypoint is
     * stored.
     */
    private val lv95Coordinate: Lv95Coordinate?
        get() =
            gpsLocationDetails?.mapLocation?.coordinate
                ?: gpsLocationDetails?.userLocation?.let {
                    val position = CoordinateConversionHelperInterface.independentInstance().convert(
                        CoordinateSystemIdentifiers.EPSG2056(),
                        Coord(CoordinateSystemIdentifiers.EPSG4326(), it.longitude, it.latitude, it.altitude),
                    )
                    Lv95Coordinate(position.x, position.y, position.z)
                }

    /**
     * Every state carries a waypoint, which is shown and then stored, so lv95Coordinate becomes
     * available even in loading and error states.
     */
    private fun showNearestLocationState(state: GpsDetailViewModel.GpsState) {
        val loadingView = findView<View>(R.id.loading_view)
        val gpsLocationDetails = when (state) {
            is GpsDetailViewModel.GpsState.ErrorState -> {
                loadingView.visibility = View.GONE
                // An error without a message string shows no error text and no retry button; the
                // retry reuses the stored user location and clickRadius.
                state.errorString?.let {
                    showGpsError(
                        errorString = it,
                        onRetryClickListener = {
                            gpsNearestViewModel.loadNearestLocation(
                                state.gpsLocationDetails.userLocation,
                                clickRadius,
                            )
                        },
                    )
                }
                showGpsContent(state.gpsLocationDetails)
                state.gpsLocationDetails
            }

            is GpsDetailViewModel.GpsState.LoadingState -> {
                loadingView.visibility = View.VISIBLE
                showGpsContent(state.gpsLocationDetails)
                state.gpsLocationDetails
            }

            is GpsDetailViewModel.GpsState.ResultState -> {
                loadingView.visibility = View.GONE
                showGpsContent(state.gpsLocationDetails)
                state.gpsLocationDetails
            }
        }
        this.gpsLocationDetails = gpsLocationDetails
    }

    /**
     * Fills the GPS fields, reveals the content group and moves the sheet to half expanded on
     * every state update.
     */
    private fun showGpsContent(gpsLocationDetails: GpsWaypoint) {
        showGpsDetails(gpsLocationDetails)
        val contentGroup = findView<View>(R.id.ort_detail_content_group)
        contentGroup.visibility = View.VISIBLE
        // Half expanded bottom sheet state
        updateRatiosAndStateOfBottomSheet(6)
    }

    /**
     * The displayed coordinates and altitude always come from the device location, while the
     * nearest place supplies only the nearby text.
     */
    private fun showGpsDetails(gpsLocationDetails: GpsWaypoint) {
        val location = gpsLocationDetails.userLocation
        val nearestLocation = gpsLocationDetails.mapLocation
        val isMetric = storageManager.isMetricMode
        gpsContainer.isVisible = true

        // The conversion goes through the legacy WGS84 type and helper and is then wrapped as a
        // Lv95Coordinate for formatting.
        val wgs84Coordinate = Wgs84Coordinate(location.latitude, location.longitude)
        val coordinate = Lv95Coordinate.fromLegacy(CoordinateSystemHelper.wgs84ToLv95(wgs84Coordinate))
        gpsCoordinates.text = coordinate.formatForCoordinateSystem(requireContext())

        val altitude = CoordinateSystemHelper.wgs84ToLv95Altitude(wgs84Coordinate, location.altitude.toFloat())
        gpsAltitude.text = UnitFormatter.formatAltitude(requireContext(), altitude.toDouble(), isMetric)

        val horizontalAccuracy = UnitFormatter.formatLength(requireContext(), location.accuracy.toDouble(), isMetric)
        gpsCoordinateAccuracy.text =
            getString(R.string.location_detail_gps_horizontal_accuracy).replace("{ACCURACY}", horizontalAccuracy)

        // Vertical accuracy is optional on a Location, so its row is shown only when the fix
        // reports it.
        if (location.hasVerticalAccuracy()) {
            val verticalAccuracy =
                UnitFormatter.formatLength(requireContext(), location.verticalAccuracyMeters.toDouble(), isMetric)
            gpsAltitudeAccuracy.visibility = View.VISIBLE
            gpsAltitudeAccuracy.text =
                getString(R.string.location_detail_gps_vertical_accuracy).replace("{ACCURACY}", verticalAccuracy)
        } else {
            gpsAltitudeAccuracy.visibility = View.GONE
        }

        // Without a nearest place the nearby text is left unchanged, so an earlier label or error
        // text stays visible. The subtitle is appended after a comma only when present.
        if (nearestLocation != null) {
            gpsNearby.text = if (nearestLocation.label?.subtitle != null) {
                "${nearestLocation.label?.title}, ${nearestLocation.label?.subtitle}"
            } else {
                nearestLocation.label?.title
            }
        }
    }

    private fun saveLocation(location: LocationModel?) {
        gpsNearestViewModel.addFavorite(requireContext(), location)
    }

    /**
     * Defaults to 50 when the argument is missing, and the method returns early without arguments,
     * leaving clickRadius at 0.
     */
    private fun readClickRadius() {
        val bundle = this.arguments ?: return
        clickRadius = bundle.getInt(ARG_KEY_CLICK_RADIUS, 50)
    }
}
