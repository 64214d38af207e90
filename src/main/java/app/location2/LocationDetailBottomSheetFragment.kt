/*
 * Shows one map location in a bottom sheet, with its name, category, coordinates, altitude, tags
 * and favourite colour, and actions for routing, tour drawing, AR, sharing, export, measuring,
 * weather and revision reports. The location arrives either as a parceled Location or as a clicked
 * LV95 coordinate with a radius. loadArguments hands it to LocationDetailViewModel, whose
 * NearestLocationState reaches onNearestLocationStateChanged; that stores locationState, binds the
 * views, draws the map overlay and opens the sheet half way. Click handlers read locationState, so
 * they do nothing before a Success arrives. editMode, sheetExpanded and bottomSheetVisible are
 * shared state that setEditMode, updateButtonVisibility, setButtonAlpha and the sheet callbacks
 * read and write.
 */
package app.location2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.collectAsState
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import ar.ArCoreHelper
import app.ar.math.ArMode
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TagType
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.helpers.UserColorHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.app.shared.map.PoiOverlayHandler
import ch.admin.swisstopo.augmentedreality.ArActivity
import ch.admin.swisstopo.augmentedreality.onboarding.ArOnboardingActivity
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.net.model.location.Label
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import ch.admin.swisstopo.tags.TagsActivity
import ch.admin.swisstopo.tags.TagsViewModel
import chip.ChipIconHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import poi.compose.PoiDaylightSection as LocationDetailContent
import app.ui.binding.ItemChipFilterBinding
import app.ui.binding.LocationDetailBinding
import extensions.filterValidLocations
import app.extensions.formatForCoordinateSystem
import app.extensions.hideKeyboard
import extensions.setOnSingleClickListener
import app.extensions.getHeightWithMargins as totalHeight
import favorites.FavoriteListBottomSheetFragment
import favorites.FavoritesViewModel
import ar.ArViewModel
import app.util.collectWhenStarted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LocationServiceController
import app.mapui.PoiOverlayCallbacks
import app.measuring.MeasuringBottomSheetFragment
import app.revision.RevisionLocationFragment
import routing.RoutingBottomSheetFragment
import routing.RoutingViewModel
import app.errordialog.SheetViewModel
import app.storage.AppPreferences
import app.storage.ShareOrExportBottomSheet as ExportFormatChooser
import app.storage.ExportFormat
import app.storage.LocationDatabaseRepository
import app.storage.TagDatabaseRepository
import app.theme.SwisstopoTheme
import app.prilania.TextureType
import tours.ColorViewModel
import tours.TourDetailBottomSheetFragment
import app.util2.BottomSheetSlideListener
import app.util2.PoiShare
import app.util2.UnitFormatter
import app.util2.WeatherIntentHelper
import util.PermissionUtils.hasCameraPermission
import util.PermissionUtils.openAppSettings
import androidx.fragment.app.FragmentManager
import app.map.MapViewModel
import app.tour.sections.ShortestType
import kotlin.math.min

/**
 * Passes the sheet layout and a true flag to BottomSheetFragment. The private aliases near the end
 * map this sheet's names onto base members such as drawerViewModel, sheetDataViewModel and
 * bottomButtonLayout.
 */
class LocationDetailBottomSheetFragment : BottomSheetFragment(R.layout.fragment_location_detail_sheet, true) {
    /**
     * Set in onViewCreated and nulled in onDestroyView. Reading binding outside that window throws
     * a NullPointerException from the !! operator.
     */
    private var _binding: LocationDetailBinding? = null
    val binding: LocationDetailBinding get() = _binding!!

    private lateinit var favoriteIcon: ImageView

    /**
     * EditTexts so the same views both display the name and, in edit mode, let the user rename a
     * favourite. setEditMode toggles isEnabled on both.
     */
    private lateinit var locationTitle: EditText
    private lateinit var locationSubtitle: EditText

    /**
     * Views of the expanded content, looked up once in onViewCreated. Every later method assumes
     * they are initialised, so none of them may run before that lookup.
     */
    private lateinit var coordinateContainer: ViewGroup
    private lateinit var categoryLabelView: TextView
    private lateinit var categoryView: TextView
    private lateinit var coordinatesView: TextView
    private lateinit var altitudeView: TextView
    private lateinit var altitudeRetry: ImageButton
    private lateinit var altitudeLoadingView: ProgressBar

    private lateinit var locationDetailButtons: ConstraintLayout

    /**
     * Full-size action buttons in the expanded content. setButtonAlpha fades them with the slide
     * offset, and updateButtonVisibility and setEditMode show or hide them.
     */
    private lateinit var routingButton: Button
    private lateinit var drawTourButton: Button
    private lateinit var arButton: Button
    private lateinit var addFavoriteButton: Button
    private lateinit var editButton: Button
    private lateinit var reportRevisionButton: Button
    private lateinit var shareAsLinkButton: Button
    private lateinit var measureButton: Button
    private lateinit var weatherButton: Button
    private lateinit var exportButton: Button
    private lateinit var removeFavoriteButton: Button

    /**
     * Compact buttons in the sticky bar seen while the sheet is collapsed. Their click logic
     * matches that of the full-size buttons.
     */
    private lateinit var collapsedRoutingButton: MaterialButton
    private lateinit var collapsedDrawTourButton: ImageButton
    private lateinit var collapsedShareAsLinkButton: ImageButton
    private lateinit var collapsedMoreButton: ImageButton

    /**
     * Edit-bar views that live in the sticky bar. setEditMode swaps them in place of the collapsed
     * buttons.
     */
    private lateinit var editBackground: View
    private lateinit var editDoneButton: Button
    private lateinit var editRemoveButton: ImageButton

    /**
     * Inflated at runtime into bottomSheetContainer rather than being part of this fragment's
     * layout. Its children are therefore looked up on stickyActionButtons itself, not through
     * findView.
     */
    private lateinit var stickyActionButtons: ViewGroup
    private lateinit var editLoadingView: View

    /**
     * Singletons fetched in onCreate, so the fragment result listener can use storageManager
     * before any view exists.
     */
    private lateinit var settingsModel: LocationServiceController
    private lateinit var storageManager: AppPreferences

    /**
     * Non-null once showPoiOverlay has added a point overlay. updateFavoriteOverlay then only
     * recolours it, and clearPoiOverlay sets it back to null inside the map event.
     */
    private var poiOverlayHandler: PoiOverlayHandler? = null
    /**
     * Copied from the arguments in onViewCreated. The initial values equal the defaults used when
     * a key is absent.
     */
    private var zoomIn: Boolean = true
    private var bySearch: Boolean = false
    private var canCreateTour: Boolean = true
    private var needsLoading: Boolean = true
    /**
     * Written only by a Success state in onNearestLocationStateChanged. Until then
     * updateButtonVisibility returns early and the action buttons have nothing to act on.
     */
    private var locationState: Waypoint2.Waypoint? = null
    /**
     * Last known altitude, taken from the location or from a successful elevation lookup.
     * bindLocation prefers it over location.altitude, and startAr uses 0.0 while it is null.
     */
    private var altitude: Double? = null
    /**
     * Written only by setEditMode. It is read by the button, alpha, text-field and slide-ratio
     * logic, and it survives recreation under the isInEditMode key.
     */
    private var editMode: Boolean = false
    /**
     * Derived from the sheet state in setupBottomSheetCallback. These two flags reach
     * updateButtonVisibility as its visible and collapsedVisible arguments.
     */
    private var sheetExpanded: Boolean = false
    private var bottomSheetVisible: Boolean = true
    /**
     * Makes setupColorPicker run once per view. It is reset in onDestroyView because the picker's
     * views belong to the destroyed binding.
     */
    private var tagsInitialized: Boolean = false
    /**
     * Filled by loadArguments. A non-null searchGeometry draws the search shape instead of a point
     * overlay and hides routing, tour, AR and add-favourite. searchId is forwarded to the share
     * link.
     */
    private var coordinate: Lv95Coordinate? = null
    private var searchGeometry: SearchResultGeometry? = null
    private var searchId: String? = null
    /**
     * Half-expanded ratio reported to the base sheet through getHalfExpandedRatio. It starts at
     * 0.5 and is replaced whenever the base calls setSheetHeightRatio.
     */
    private var collapsedRatio: Float = 0.5f

    /**
     * Constant flags returned by the base-sheet overrides below. Each of those overrides therefore
     * returns true.
     */
    private val allowDragging = true
    private val allowCollapse = true
    private val allowCancel = true
    private val allowBackPress = true

    /**
     * Activity-scoped view models are shared with the hosting activity and its other fragments.
     * Fragment-scoped ones are created for this sheet and cleared with it.
     */
    private val settingsViewModel: SheetViewModel by activityViewModels()
    private val locationViewModel: LocationDetailViewModel by viewModels()
    internal val favoritesViewModel: FavoritesViewModel by viewModels()
    internal val colorPickerViewModel: ColorViewModel by viewModels()
    /**
     * The factory fixes the tag type to LOCATION. Because the instance is activity-scoped, the
     * factory only takes effect when the activity has no TagsViewModel yet.
     */
    private val tagViewModel: TagsViewModel by activityViewModels {
        TagsViewModel.TagsViewModelFactory(TagDatabaseRepository.getInstance(requireActivity()), TagType.LOCATION)
    }
    /**
     * Only arAvailable is read from this model; it decides whether the AR button is shown.
     */
    private val favoriteViewModel: ArViewModel by activityViewModels()
    private val routingViewModel: RoutingViewModel by viewModels()

    /**
     * Registered in a property initializer so registration happens before the fragment reaches
     * CREATED, as the Activity Result API requires. The launch argument is the suggested file
     * name, and the callback gets null if the user cancels.
     */
    private val exportLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri ->
            onExportUriPicked(uri)
        }

    /**
     * Gets the location controller and preferences singletons, then registers for the export
     * chooser's result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsModel = LocationServiceController.getInstance(requireContext())
        storageManager = AppPreferences.getInstance(requireContext())
        // Handles the format chooser's answer; a bundle without IS_SHARE is ignored. The file name
        // is the title plus the extension of the stored export type, e.g. title "Summit" and
        // extension "gpx" give "Summit.gpx". With no title loaded, a fixed string resource is used
        // as the name.
        setFragmentResultListener(ExportFormatChooser.getResultKey(TAG)) { _, bundle ->
            if (bundle.containsKey("IS_SHARE")) {
                val isShare = bundle.getBoolean("IS_SHARE", true)
                val exportFormat = storageManager.exportType
                val extension = exportFormat.extension
                val title = locationState?.location?.label?.title
                    ?: getString(R.string.map_poi_favorites_export_filename)
                val fileName = "$title.$extension"
                // false opens the system save dialog, whose URI comes back to onExportUriPicked.
                // true builds a share intent instead.
                if (!isShare) {
                    exportLauncher.launch(fileName)
                } else {
                    // Uses the view lifecycle scope, so the share is cancelled if the view is
                    // destroyed first. IO keeps file creation off the main thread.
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        shareFavorite(fileName, exportFormat, title)
                    }
                }
            }
        }
    }

    /**
     * The steps run in this order: read arguments, bind views, inflate the sticky bar, wire click
     * handlers, load arguments, attach observers. Observers therefore find every view ready when
     * the first state is delivered. inflateStickyButtons must follow the view lookups, because its
     * setEditMode call writes to them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the method stops before any view is bound or any observer is attached.
        val args = arguments ?: return
        zoomIn = args.getBoolean("ARG_KEY_ZOOM_IN", true)
        bySearch = args.getBoolean("ARG_KEY_BY_SEARCH", false)
        needsLoading = args.getBoolean("ARG_KEY_NEEDS_LOADING", true)
        canCreateTour = args.getBoolean("ARG_KEY_CAN_CREATE_TOUR", true)
        _binding = LocationDetailBinding.bind(view.findViewById<View>(R.id.ort_detail_root)!!)
        favoriteIcon = findView(R.id.ort_detail_favorite_icon)
        locationTitle = findView(R.id.ort_detail_title)
        locationSubtitle = findView(R.id.ort_detail_subtitle)
        coordinateContainer = findView(R.id.location_detail_coordinate_container)
        categoryLabelView = findView(R.id.location_detail_category_label)
        categoryView = findView(R.id.location_detail_category)
        coordinatesView = findView(R.id.location_detail_coordinates)
        altitudeView = findView(R.id.location_detail_altitude)
        altitudeRetry = findView(R.id.location_detail_altitude_retry)
        altitudeLoadingView = findView(R.id.location_detail_altitude_loading_view)
        locationDetailButtons = findView(R.id.location_detail_buttons)
        routingButton = findView(R.id.location_routing_button)
        drawTourButton = findView(R.id.location_draw_tour_button)
        arButton = findView(R.id.location_panorama_button)
        addFavoriteButton = findView(R.id.location_add_favorite_button)
        editButton = findView(R.id.location_edit_favorite_button)
        reportRevisionButton = findView(R.id.location_report_revision_button)
        shareAsLinkButton = findView(R.id.location_share_as_link_button)
        measureButton = findView(R.id.location_measure_button)
        weatherButton = findView(R.id.location_weather_button)
        exportButton = findView(R.id.location_export_button)
        removeFavoriteButton = findView(R.id.location_remove_favorite_button)
        // Restores edit mode after recreation. On first creation there is no saved state and the
        // sheet starts out of edit mode.
        inflateStickyButtons(savedInstanceState?.getBoolean("isInEditMode", false) ?: false)
        setupRoutingButton()
        setupDrawTourButton()
        setupArButton()
        setupExportButton()
        setupReportRevisionButton()
        setupShareAsLinkButton()
        setupMeasureButton()
        setupWeatherButton()
        setupMoreButton()
        setupFavoriteButtons()
        setupBottomSheetCallback()
        setupCoordinatesCopy()
        // locationState survives when only the view is recreated and the fragment instance stays.
        // Arguments are therefore reloaded only when nothing has been loaded yet.
        if (locationState == null) {
            loadArguments()
        }

        // Waits for the first valid device location, then asks for routes from there to this
        // sheet's coordinate. The resulting durations feed the collapsed routing button in
        // setupRoutingButton. If the flow ends without a valid location, no route is requested.
        viewLifecycleOwner.lifecycleScope.launch {
            val location = userLocationViewModel.currentLocation.asFlow().filterValidLocations().firstOrNull()
            if (location != null) {
                routingViewModel.routeToCoordinate(location, requireNotNull(coordinate))
            }
        }
        // launchWhenStarted suspends collection while the view is below STARTED, so tag updates
        // render only while the sheet is visible.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            tagViewModel.identifierTagsFlow.collect { tags ->
                renderTags(tags)
            }
        }

        // Every state goes to onNearestLocationStateChanged first. A Success with a local
        // favourite id also reloads tags; on the first such state per view, it shows the tags
        // section and builds the colour picker for that id.
        locationViewModel.state.observe(viewLifecycleOwner) { state ->
            onNearestLocationStateChanged(state)
            (state as? LocationDetailViewModel.NearestLocationState.Success)?.data?.location?.sharedLibFavDbId?.let { locationId ->
                tagViewModel.loadTagsForIdentifier(locationId, TagType.LOCATION)
                if (!tagsInitialized) {
                    binding.tags.root.visibility = View.VISIBLE
                    setupColorPicker(locationId)
                    tagsInitialized = true
                }
            }
        }
        // Forwards altitude lookups (loading, failure, success) to the altitude row.
        locationViewModel.altitudeState.observe(viewLifecycleOwner) { altitudeState ->
            showAltitudeState(altitudeState)
        }
        // Lets other screens collapse this sheet through the shared view model; a false value is
        // ignored.
        settingsViewModel.collapseEvent.observe(viewLifecycleOwner) { collapse ->
            if (collapse) {
                setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
        // The emitted value is not used directly; the change re-runs the visibility rules, which
        // read arAvailable themselves.
        favoriteViewModel.arAvailable.observe(viewLifecycleOwner) {
            updateButtonVisibility(sheetExpanded, bottomSheetVisible)
        }
        // The details section is a Compose view fed by infoState; collectAsState recomposes it on
        // each new value.
        binding.content.setContent {
            SwisstopoTheme {
                LocationDetailContent(locationViewModel.infoState.collectAsState())
            }
        }
        // Back closes the sheet and then runs the close logic with backpressed true. That path
        // skips deselecting the map location.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeSheet()
                onActiveClose(true)
            }
        })
    }

    /**
     * Inflates the sticky bar with attachToRoot false so its children can be looked up before it
     * is added to the container. setEditMode must come after the lookups because it writes to all
     * of them, and the edit and Done listeners are set after that.
     */
    fun inflateStickyButtons(edit: Boolean) {
        stickyActionButtons = layoutInflater.inflate(
            R.layout.location_detail_bottomsheet_sticky_bottom,
            bottomSheetContainer(),
            false
        ) as ViewGroup
        collapsedRoutingButton = stickyActionButtons.requireViewById(R.id.location_routing_button_collapsed)
        collapsedDrawTourButton = stickyActionButtons.requireViewById(R.id.location_tour_button_collapsed)
        collapsedShareAsLinkButton = stickyActionButtons.requireViewById(R.id.location_share_as_link_button_collapsed)
        collapsedMoreButton = stickyActionButtons.requireViewById(R.id.location_more_button_collapsed)
        editBackground = stickyActionButtons.requireViewById(R.id.bottom_sheet_edit_background)
        editLoadingView = stickyActionButtons.requireViewById(R.id.bottom_sheet_edit_loading_view)
        editDoneButton = stickyActionButtons.requireViewById(R.id.bottom_sheet_edit_done_button)
        editRemoveButton = stickyActionButtons.requireViewById(R.id.location_edit_remove_button)
        bottomSheetContainer().addView(stickyActionButtons)
        // On a fresh sheet, edit is false and this returns at once, since editMode already starts
        // false.
        setEditMode(edit)
        editButton.setOnClickListener { setEditMode(true) }
        // Done leaves edit mode first, then saves the typed title and subtitle. Only locations
        // with a local favourite id are saved; for others the edits are not stored.
        editDoneButton.setOnClickListener {
            setEditMode(false)
            locationState?.let { state ->
                state.location.sharedLibFavDbId?.let { locationId ->
                    locationViewModel.updateFavorite(
                        locationId,
                        locationTitle.text.toString(),
                        locationSubtitle.text.toString()
                    )
                }
            }
        }
        setupTextFields()
    }

    /**
     * Wires both text fields. Collapsing the sheet drops their focus, and a tap on the trailing
     * clear icon empties the field. The icon shows only while the field is focused, non-empty and
     * in edit mode.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupTextFields() {
        val editTexts = listOf(locationTitle, locationSubtitle)
        // Clearing focus on collapse triggers the focus listener below, which removes the clear
        // icon and hides the keyboard.
        addBottomSheetCallback(object : BottomSheetSlideListener() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    editTexts.forEach { it.clearFocus() }
                }
            }
        })
        for (editText in editTexts) {
            // Tapping the clear icon at the end of the field empties it
            editText.setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    // Index 2 of compoundDrawables is the right-hand drawable; it is null while
                    // the clear icon is not set.
                    val drawable = editText.compoundDrawables[2]
                    // Hit test for the icon area. For example, a field 400 px wide with a 48 px
                    // icon and 16 px right padding treats a release at x ≥ 336 as a tap on the
                    // clear icon.
                    if (drawable != null &&
                        motionEvent.x >= view.width - drawable.bounds.width() - view.paddingRight
                    ) {
                        editText.setText(null)
                        // Returning true consumes the release so it is not handled further. Any
                        // other touch returns false and goes through normal EditText handling.
                        return@setOnTouchListener true
                    }
                }
                false
            }

            // Gaining focus shows the clear icon only in edit mode and with text present. Losing
            // focus removes the icon and hides the keyboard.
            editText.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    if (editText.text.isNotEmpty() && editMode) {
                        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_input_field_clear, 0)
                    }
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    hideKeyboard(view)
                }
            }

            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // While the user types into a focused field in edit mode, the icon is shown and
                // the sheet height is recomputed after a post, since the text may now wrap. Every
                // other case, including an empty field, removes the icon.
                override fun onTextChanged(newText: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!newText.isNullOrEmpty() && editMode && editText.hasFocus()) {
                        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_input_field_clear, 0)
                        editText.post { updateSheetHeight() }
                        return
                    }
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            })
        }
    }

    /**
     * Redraws the map overlay and reloads tags each time the sheet starts, since onStop removes
     * the overlay. Before the first Success, locationState is null and nothing happens.
     */
    override fun onStart() {
        super.onStart()
        val isFavorite = locationState?.isFavorite ?: false
        val favoriteColor = locationState?.color
        locationState?.location?.let { location ->
            updateFavoriteOverlay(location, isFavorite, favoriteColor)
            location.sharedLibFavDbId?.let { locationId ->
                tagViewModel.loadTagsForIdentifier(locationId, TagType.LOCATION)
            }
        }
    }

    /**
     * Removes the overlay whenever the sheet is no longer visible; onStart puts it back.
     */
    override fun onStop() {
        super.onStop()
        clearPoiOverlay()
    }

    /**
     * Resetting tagsInitialized makes the next view rebuild the colour picker on its first
     * Success.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        tagsInitialized = false
    }

    /**
     * Persists edit mode; onViewCreated reads it back when it inflates the sticky bar.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isInEditMode", editMode)
    }

    fun filterForRouting(): Boolean {
        return true
    }

    /**
     * Base-sheet override answered from the constant flags above.
     */
    override fun isUsingWhiteBackground(): Boolean {
        return allowCollapse
    }

    override fun hasCloseButton(): Boolean {
        return allowDragging
    }

    override fun isBottomPaddingEnabled(): Boolean {
        return allowBackPress
    }

    fun isDismissible(): Boolean {
        return allowCancel
    }

    override fun needsSheetInit(): Boolean {
        return false
    }

    /**
     * The sheet starts collapsed; a Success or Error state then moves it to half expanded.
     */
    override fun getDefaultSheetState(): Int {
        return BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * The base sheet reads and writes the half-expanded ratio through this pair, which keeps it in
     * collapsedRatio.
     */
    override fun getHalfExpandedRatio(): Float {
        return collapsedRatio
    }

    override fun setSheetHeightRatio(newRatio: Float) {
        collapsedRatio = newRatio
    }

    /**
     * Closing without a back press also clears the map selection. Closing a favourite opens the
     * favourites list, unless one is already registered under its canonical class name. Tags are
     * cleared either way so the next sheet starts without them.
     */
    override fun onActiveClose(backpressed: Boolean) {
        if (!backpressed) {
            mainViewModel.deselectLocation()
        }
        if (locationState?.isFavorite == true &&
            parentFragmentManager.findFragmentByTag(FavoriteListBottomSheetFragment::class.java.canonicalName) == null
        ) {
            FavoriteListBottomSheetFragment.newInstance().showBottomSheet(parentFragmentManager)
        }
        tagViewModel.clearIdentifierTags()
    }

    /**
     * Combined system-bar and IME insets give, per side, the larger of the two. The scroll view's
     * last content can therefore scroll above whichever of the navigation bar or keyboard is
     * taller.
     */
    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        binding.favoritesNestedScrollView.updatePadding(bottom = insets.bottom)
    }

    /**
     * Fades the full-size buttons in as the sheet rises above its half-expanded point.
     * setButtonAlpha fades the sticky bar the opposite way.
     */
    override fun onSlideOffsetChanged(bottomSheet: View, slideOffset: Float) {
        super.onSlideOffsetChanged(bottomSheet, slideOffset)
        // Skips slides while there is no view; the view's height is the divisor for peekRatio.
        val content = view ?: return
        val maxSlide = getMaxSlideRatio()
        val peekRatio = getBasePeekHeight().toFloat() / content.height
        val halfRatio = getPeekRatio()
        val normalizedPeek = peekRatio * maxSlide
        val halfPeek = halfRatio * maxSlide
        // Linear map from slide offset to alpha, clamped to 0..1. For example, maxSlide 0.8, peek
        // ratio 0.2 and half ratio 0.5 give normalizedPeek 0.16 and halfPeek 0.4. Offset 0.375
        // then yields 0, offset 0.5 yields 0.2 and offset 1 yields 1.
        val alpha = ((slideOffset * (maxSlide - normalizedPeek) + normalizedPeek - halfPeek) / (maxSlide - halfPeek))
            .coerceIn(0.0f, 1.0f)
        setButtonAlpha(alpha)
    }

    /**
     * Half-expanded height as a fraction of the view: header, coordinate container, one button row
     * and two medium-large spacings. For example, 150 + 120 + 48 + 2·24 = 366 px in a 1000 px view
     * gives 0.366. The clamp keeps the result between 0.001 and 0.99. Without a view it falls back
     * to collapsedRatio.
     */
    override fun getPeekRatio(): Float {
        val view = view ?: return getHalfExpandedRatio()
        val bottomInset = getBottomInsetPx() ?: 0
        return ((bottomInset + coordinateContainer.totalHeight() +
            (resources.getDimensionPixelSize(R.dimen.location_detail_button_height) +
                resources.getDimensionPixelSize(R.dimen.spacing_medium_large) * 2)).toFloat() /
            view.height).coerceIn(0.001f, 0.99f)
    }

    /**
     * Returns the combined height, margins included, of the drag indicator, title group and
     * subtitle. Returns null when the drag indicator lookup gives null.
     */
    override fun getBottomInsetPx(): Int? {
        val dragIndicator = findView<ImageView>(R.id.bottom_sheet_drag_indicator) ?: return null
        val titleGroup = findView<ViewGroup>(R.id.ort_detail_title_group)
        val subtitle = findView<View>(R.id.ort_detail_subtitle)
        return dragIndicator.totalHeight() + titleGroup!!.totalHeight() + subtitle!!.totalHeight()
    }

    /**
     * The collapsed peek is the header height capped by bottom_sheet_max_height_collapsed; e.g. a
     * 180 px header with a 160 px cap gives 160. Returns 0 while the fragment has no context.
     */
    override fun getBasePeekHeight(): Int {
        val resources = context?.resources ?: return 0
        val maxCollapsedHeight = resources.getDimensionPixelSize(R.dimen.bottom_sheet_max_height_collapsed)
        return min(getBottomInsetPx() ?: 0, maxCollapsedHeight)
    }

    /**
     * How far the sheet may expand, as a fraction of the parent's height: the content's natural
     * height, the chip-group correction, the peek height and, in edit mode, the sticky bar.
     * Returns 1 when there is no parent, no peek height, or a looked-up view is missing.
     */
    override fun getMaxSlideRatio(): Float {
        val container = view?.parent as? View ?: return 1.0f
        var ratio = 1.0f
        val peek = getPeekHeightPx()
        if (peek != null) {
            val detailContent = findView<ViewGroup>(R.id.ort_detail_content_group) ?: return 1.0f
            // Measures at the current width with an unspecified height to learn how tall the
            // content wants to be, not how tall it is now.
            detailContent.measure(
                View.MeasureSpec.makeMeasureSpec(detailContent.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val tagsContainer = findView<ChipGroup>(R.id.tags_chip_group) ?: return 1.0f
            tagsContainer.measure(
                View.MeasureSpec.makeMeasureSpec(tagsContainer.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // The chip group's laid-out height minus its freshly measured height, added as a
            // correction to the content height. It is negative when the chips now need more room
            // than they were given.
            val tagsMeasure = tagsContainer.height - tagsContainer.measuredHeight
            // In edit mode the sticky bar stays on screen, so its container height is counted as
            // well.
            val buttonHeight = if (editMode) bottomSheetContainer().height else 0
            // For example, content 900 + correction 0 + peek 160 + bar 0 in a 2000 px parent gives
            // 0.53. Sums above the parent's height clamp to 1.
            ratio = ((detailContent.measuredHeight + tagsMeasure + peek + buttonHeight).toFloat() /
                container.height).coerceIn(0.0f, 1.0f)
        }
        return ratio
    }

    /**
     * The full-size buttons take alpha and the sticky bar takes 1 − alpha. The bar is set GONE
     * once it is nearly transparent (0.01 or less), so it no longer takes part in layout or touch
     * handling. In edit mode it stays fully opaque and visible at any slide offset.
     */
    private fun setButtonAlpha(alpha: Float) {
        val buttonAlpha = alpha.coerceIn(0.0f, 1.0f)
        routingButton.alpha = buttonAlpha
        drawTourButton.alpha = buttonAlpha
        arButton.alpha = buttonAlpha
        addFavoriteButton.alpha = buttonAlpha
        editButton.alpha = buttonAlpha
        reportRevisionButton.alpha = buttonAlpha
        measureButton.alpha = buttonAlpha
        weatherButton.alpha = buttonAlpha
        exportButton.alpha = buttonAlpha
        removeFavoriteButton.alpha = buttonAlpha
        val inverseAlpha = (1 - alpha).coerceIn(0.0f, 1.0f)
        stickyActionButtons.alpha = if (editMode) 1.0f else inverseAlpha
        stickyActionButtons.visibility = if (editMode or (inverseAlpha > 0.01f)) View.VISIBLE else View.GONE
    }

    /**
     * Recomputes each button from editMode, the two sheet flags, canCreateTour, searchGeometry,
     * the favourite state and AR availability. visible governs the full-size buttons and
     * collapsedVisible the sticky ones. It returns early until a location is loaded, leaving the
     * current visibilities in place.
     */
    private fun updateButtonVisibility(visible: Boolean, collapsedVisible: Boolean) {
        val state = locationState ?: return
        val isFavorite = state.isFavorite
        val hasNoGeometry = searchGeometry == null
        routingButton.visibility = if (!editMode and visible and canCreateTour and hasNoGeometry) View.VISIBLE else View.GONE
        drawTourButton.visibility = if (!editMode and visible and canCreateTour and hasNoGeometry) View.VISIBLE else View.GONE
        collapsedRoutingButton.visibility = if (!editMode and collapsedVisible and canCreateTour and hasNoGeometry) View.VISIBLE else View.GONE
        collapsedDrawTourButton.visibility = if (!editMode and collapsedVisible and canCreateTour and hasNoGeometry) View.VISIBLE else View.GONE
        val isArAvailable = favoriteViewModel.arAvailable.value == true
        arButton.visibility = if (!editMode and visible and isArAvailable and hasNoGeometry) View.VISIBLE else View.GONE
        // For example, a half-expanded favourite outside edit mode with no geometry shows edit,
        // export and remove, and hides add-favourite and report-revision.
        addFavoriteButton.visibility = if (visible and !isFavorite and hasNoGeometry) View.VISIBLE else View.GONE
        collapsedShareAsLinkButton.visibility = if (collapsedVisible) View.VISIBLE else View.GONE
        editButton.visibility = if (visible and isFavorite and !editMode) View.VISIBLE else View.GONE
        // The share button depends only on edit mode, not on the sheet state.
        shareAsLinkButton.visibility = if (!editMode) View.VISIBLE else View.GONE
        reportRevisionButton.visibility = if (!editMode and !isFavorite and visible) View.VISIBLE else View.GONE
        measureButton.visibility = if (!editMode and visible) View.VISIBLE else View.GONE
        weatherButton.visibility = if (!editMode and visible) View.VISIBLE else View.GONE
        exportButton.visibility = if (!editMode and visible and isFavorite) View.VISIBLE else View.GONE
        removeFavoriteButton.visibility = if (visible and isFavorite and !editMode) View.VISIBLE else View.GONE
        collapsedMoreButton.visibility = if (collapsedVisible) View.VISIBLE else View.GONE
    }

    /**
     * Fills the header, category and coordinate views from location. In edit mode the title and
     * subtitle are left alone, so a refresh does not overwrite what the user is typing. Altitude
     * is taken from the cached value, then from location.altitude; failing both, it is loaded
     * asynchronously and arrives through altitudeState.
     */
    fun bindLocation(location: Location, isFavorite: Boolean, favoriteColor: UserColor?) {
        if (!editMode) {
            locationTitle.setText(location.label?.title)
            locationSubtitle.visibility = if (location.label?.subtitle != null) View.VISIBLE else View.GONE
            locationSubtitle.setText(location.label?.subtitle)
        }
        coordinateContainer.visibility = View.VISIBLE
        categoryLabelView.visibility = if (location.label?.category != null) View.VISIBLE else View.GONE
        categoryView.visibility = if (location.label?.category != null) View.VISIBLE else View.GONE
        categoryView.text = location.label?.category
        coordinatesView.text = location.coordinate.formatForCoordinateSystem(requireContext())
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.ic_marker_favorite)
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_information)
        }
        // Tint for the icon and title: the favourite's own colour string, else the secondary
        // colour for favourites; non-favourites use primary_1. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        val tintColor = if (isFavorite) {
            favoriteColor?.color?.let { Color.parseColor(it) }
                ?: ContextCompat.getColor(requireContext(), R.color.secondary)
        } else {
            ContextCompat.getColor(requireContext(), R.color.primary_1)
        }

        favoriteIcon.imageTintList = ColorStateList.valueOf(tintColor)
        locationTitle.setTextColor(tintColor)

        val knownAltitude = altitude
        // A cached altitude wins over the location's own value and is also handed to the view
        // model with setAltitude.
        if (knownAltitude != null) {
            locationViewModel.setAltitude(knownAltitude)
            altitudeView.text = UnitFormatter.formatElevation(
                altitudeView.context,
                knownAltitude,
                AppPreferences.getInstance(altitudeView.context).isMetricMode
            )
            return
        }
        // The location's altitude is cached here, so later rebinds take the branch above.
        val locationAltitude = location.altitude
        if (locationAltitude != null) {
            altitude = locationAltitude
            locationViewModel.setAltitude(locationAltitude)
            altitudeView.text = UnitFormatter.formatElevation(
                altitudeView.context,
                locationAltitude,
                AppPreferences.getInstance(altitudeView.context).isMetricMode
            )
            return
        }
        loadAltitude(location)
    }

    /**
     * Starts a view-model elevation lookup. It is also the retry action in showAltitudeState.
     */
    private fun loadAltitude(location: Location) {
        locationViewModel.loadAltitude(location)
    }

    /**
     * Accepts two argument shapes: a parceled Location (from newInstance) or a click coordinate
     * with a radius (from newInstanceForCoordinate). If the view model already holds a Success, it
     * is not asked to load again, but the local fields are still filled. A missing location or
     * coordinate closes the sheet.
     */
    private fun loadArguments() {
        val hasResult = locationViewModel.state.value is LocationDetailViewModel.NearestLocationState.Success
        // Tags of an earlier location are cleared first because the tag view model is
        // activity-scoped and outlives this sheet.
        tagViewModel.clearIdentifierTags()
        val args = arguments ?: return
        if (args.containsKey("ARG_KEY_LOCATION")) {
            val location = args.getParcelable<Location>("ARG_KEY_LOCATION")
            if (location == null) {
                closeSheet()
                return
            }
            // These flags are read later by saveFavorite to decide whether adding a favourite is
            // allowed.
            locationViewModel.isFromMapClick = false
            locationViewModel.isBySearch = bySearch
            if (!hasResult) {
                locationViewModel.setLocation(location)
            }
            coordinate = location.coordinate
            searchGeometry = args.getParcelable("ARG_KEY_GEOMETRY")
            searchId = args.getString("ARG_KEY_SEARCH_ID")
            return
        }
        val clickCoordinate = args.getParcelable<Lv95Coordinate>("ARG_KEY_CLICK_COORDINATE")
        if (clickCoordinate == null) {
            closeSheet()
            return
        }
        // The radius defaults to 50 when the key is absent.
        val radius = args.getInt("ARG_KEY_CLICK_RADIUS", 50)
        if (!hasResult) {
            locationViewModel.loadNearestLocation(clickCoordinate, radius, needsLoading)
        }
        coordinate = clickCoordinate
    }

    /**
     * The content group shows only on Success. Success stores the data, refreshes buttons, overlay
     * and bindings, starts the detail load and opens half-expanded. Error hides the loader, offers
     * a retry only when needsLoading is set, and also opens half-expanded. Loading collapses the
     * sheet and shows the spinner.
     */
    fun onNearestLocationStateChanged(nearestLocationState: LocationDetailViewModel.NearestLocationState) {
        val contentGroup = findView<View>(R.id.ort_detail_content_group)
        val isSuccess = nearestLocationState is LocationDetailViewModel.NearestLocationState.Success
        contentGroup.visibility = if (isSuccess) View.VISIBLE else View.GONE
        val loadingView = findView<View>(R.id.loading_view)
        when (nearestLocationState) {
            is LocationDetailViewModel.NearestLocationState.Success -> {
                // A location that just became a favorite opens directly in edit mode
                val becameFavorite = nearestLocationState.data.isFavorite &&
                    (locationState?.let { !it.isFavorite } ?: false)
                // Must be stored before updateButtonVisibility, which returns early while
                // locationState is null.
                locationState = nearestLocationState.data
                updateButtonVisibility(sheetExpanded, bottomSheetVisible)
                loadingView.visibility = View.GONE
                val isFavorite = locationState?.isFavorite ?: false
                val favoriteColor = locationState?.color
                locationState?.location?.let { location ->
                    updateFavoriteOverlay(location, isFavorite, favoriteColor)
                }
                locationState?.let { state ->
                    bindLocation(state.location, state.isFavorite, favoriteColor)
                    locationViewModel.loadDetails(state.location)
                }
                // Entering edit mode expands the sheet inside setEditMode, so the half-expanded
                // step below is skipped.
                if (becameFavorite) {
                    setEditMode(true)
                    return
                }
                updateSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
            }
            is LocationDetailViewModel.NearestLocationState.Error -> {
                loadingView.visibility = View.GONE
                if (needsLoading) {
                    // An error without a message shows nothing beyond the hidden loader. The retry
                    // repeats the failed request with that request's own coordinate and radius.
                    nearestLocationState.errorMessage?.let { errorMessage ->
                        showError(errorMessage) {
                            locationViewModel.loadNearestLocation(
                                nearestLocationState.coordinate,
                                nearestLocationState.radius,
                                needsLoading
                            )
                        }
                    }
                }
                updateSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
            }
            is LocationDetailViewModel.NearestLocationState.Loading -> {
                // Deferred with view.post, and dropped if there is no view.
                runOnView { setSheetState(BottomSheetBehavior.STATE_COLLAPSED) }
                loadingView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * errorString is a string resource id. With a callback, the retry button hides the error group
     * before retrying; without one, the button is hidden.
     */
    private fun showError(errorString: Int, onRetryClickListener: (() -> Unit)?) {
        val loadingView = findView<View>(R.id.loading_view)
        val errorGroup = findView<ViewGroup>(R.id.ort_detail_error_group)
        val errorTextView = findView<TextView>(R.id.ort_detail_error_text_view)
        val retryButton = findView<View>(R.id.ort_detail_error_retry_button)
        errorTextView.setText(errorString)
        if (onRetryClickListener != null) {
            retryButton.setOnClickListener {
                errorGroup.visibility = View.GONE
                onRetryClickListener()
            }
            retryButton.visibility = View.VISIBLE
        } else {
            retryButton.visibility = View.GONE
        }
        errorGroup.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
    }

    /**
     * A RESULT_OK return from AR onboarding re-enters startAr, which then gets past the onboarding
     * check. Any other result goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_AR_ONBOARDING && resultCode == Activity.RESULT_OK) {
            startAr()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Granted camera permission restarts AR. When it is denied and the system would not show a
     * rationale, a dialog offers the app settings instead. This request code is handled here and
     * not passed to the base class.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            val activity = activity ?: return
            if (hasCameraPermission(activity)) {
                startAr()
                return
            }
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.camera_permission_alert_title)
                    .setMessage(R.string.camera_permission_alert_message)
                    .setPositiveButton(getString(R.string.onboarding_location_permission_allow_button)) { dialog, _ ->
                        openAppSettings(activity)
                        dialog.dismiss()
                    }
                    .show()
            }
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * With an overlay in place, only its favourite state and colour change. Otherwise the overlay
     * is created in a view.post. A null colour falls back to the default user colour.
     */
    fun updateFavoriteOverlay(location: Location, isFavorite: Boolean, favoriteColor: UserColor?) {
        val handler = poiOverlayHandler
        if (handler != null) {
            handler.setIsFavorite(isFavorite, favoriteColor ?: UserColorHelper.defaultColor())
        } else {
            view?.post {
                showPoiOverlay(location, isFavorite, favoriteColor)
            }
        }
    }

    /**
     * A search result with a geometry draws that geometry and zooms to its bounding box when
     * zoomIn is set; no handler is kept in that case. Otherwise a point overlay with the
     * location's children is added and its handler stored.
     */
    private fun showPoiOverlay(location: Location, isFavorite: Boolean, favoriteColor: UserColor?) {
        val context = context ?: return
        val geometry = searchGeometry
        if (geometry != null) {
            mapViewModel.triggerMapEvent {
                val boundingBox = showSearchResult(context, geometry)
                if (zoomIn && boundingBox != null) {
                    zoomToBoundingBox(boundingBox)
                }
            }
            return
        }
        val poiOverlayCallbacks = PoiOverlayCallbacks.getInstance(context)
        // Clears the shared callbacks' listener before handing them to the new overlay.
        poiOverlayCallbacks.clearListener()
        mapViewModel.triggerMapEvent {
            val children = location.children?.map { it.toLegacyCoordinate() } ?: emptyList()
            // The radius defaults to 10 when the location has none.
            val handler = overlayHandler.addPoiOverlay(
                location.coordinate.toLegacyCoordinate(),
                ArrayList(children),
                poiOverlayCallbacks,
                location.radius ?: 10,
                zoomIn,
                false,
                LocationDatabaseRepository.getInstance(context).database
            )
            // Kept so updateFavoriteOverlay and clearPoiOverlay can reach this overlay later.
            poiOverlayHandler = handler
            handler?.setIsFavorite(isFavorite, favoriteColor ?: UserColorHelper.defaultColor())
        }
    }

    /**
     * Undoes showPoiOverlay: with a search geometry the search overlay is cleared; otherwise an
     * existing point overlay is removed and its handler dropped. It does nothing when neither
     * exists.
     */
    fun clearPoiOverlay() {
        if (searchGeometry != null) {
            mapViewModel.triggerMapEvent {
                clearSearchOverlay()
            }
            return
        }
        if (poiOverlayHandler != null) {
            mapViewModel.triggerMapEvent {
                overlayHandler.removePoiOverlay()
                poiOverlayHandler = null
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged. Entering edit mode resets the sticky bar's
     * translation, swaps the collapsed buttons for Done and remove, and enables the text fields.
     * It also hides the action buttons, expands the sheet, shows the colour picker and tag add
     * button, and makes the tag area open TagsActivity. Leaving reverses all of this.
     */
    fun setEditMode(isEditMode: Boolean) {
        if (editMode == isEditMode) return
        editMode = isEditMode

        if (isEditMode) {
            bottomSheetContainer().translationY = 0f
        }

        // INVISIBLE rather than GONE keeps the collapsed buttons' space in the sticky bar.
        collapsedRoutingButton.visibility = if (!isEditMode and bottomSheetVisible) View.VISIBLE else View.INVISIBLE
        collapsedDrawTourButton.visibility = if (!isEditMode and bottomSheetVisible) View.VISIBLE else View.INVISIBLE
        collapsedShareAsLinkButton.visibility = if (!isEditMode and bottomSheetVisible) View.VISIBLE else View.INVISIBLE
        collapsedMoreButton.visibility = if (!isEditMode and bottomSheetVisible) View.VISIBLE else View.INVISIBLE

        editBackground.visibility = if (isEditMode) View.VISIBLE else View.INVISIBLE
        editDoneButton.visibility = if (isEditMode) View.VISIBLE else View.INVISIBLE
        editRemoveButton.visibility = if (isEditMode) View.VISIBLE else View.GONE

        locationTitle.isEnabled = isEditMode
        locationTitle.clearFocus()

        locationSubtitle.isEnabled = isEditMode
        locationSubtitle.visibility = if (isEditMode) View.VISIBLE else View.GONE
        locationSubtitle.clearFocus()

        // Leaving edit mode shows every action button whatever the favourite state;
        // updateButtonVisibility narrows them on the next sheet state change.
        routingButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE
        drawTourButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE
        arButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE
        reportRevisionButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE
        measureButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE
        weatherButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE
        exportButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE
        shareAsLinkButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE
        editButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE
        removeFavoriteButton.visibility = if (!isEditMode) View.VISIBLE else View.GONE

        if (isEditMode) {
            updateSheetState(BottomSheetBehavior.STATE_EXPANDED)
        }

        binding.colorPicker.root.visibility = if (isEditMode) View.VISIBLE else View.GONE
        binding.tags.tagsAddButton.visibility = if (isEditMode) View.VISIBLE else View.GONE

        // Edit mode widens the chip group's side margins from spacing_medium to
        // spacing_medium_large and gives it a ripple background.
        val spacingM = resources.getDimensionPixelSize(R.dimen.spacing_medium)
        val spacingL = resources.getDimensionPixelSize(R.dimen.spacing_medium_large)

        if (isEditMode) {
            binding.tags.tagsNoTags.let { tagsNoTags ->
                tagsNoTags.setBackgroundResource(R.drawable.bg_text_input_ripple)
                tagsNoTags.setOnClickListener { openTags() }
            }
            binding.tags.chipGroup.let { tagsContainer ->
                val chipMargins = tagsContainer.layoutParams as LinearLayout.LayoutParams
                chipMargins.setMargins(spacingL, spacingM, spacingL, spacingM)
                tagsContainer.layoutParams = chipMargins
                tagsContainer.setBackgroundResource(R.drawable.bg_text_input_ripple)
                tagsContainer.setOnClickListener { openTags() }
            }
        } else {
            binding.tags.tagsNoTags.let { tagsNoTags ->
                tagsNoTags.background = null
                tagsNoTags.setOnClickListener(null)
            }
            binding.tags.chipGroup.let { tagsContainer ->
                val chipMargins = tagsContainer.layoutParams as LinearLayout.LayoutParams
                chipMargins.setMargins(spacingM, spacingM, spacingM, spacingM)
                tagsContainer.layoutParams = chipMargins
                tagsContainer.background = null
                tagsContainer.setOnClickListener(null)
            }
        }

        // Forces the bar visible and opaque, overriding any fade applied by setButtonAlpha.
        stickyActionButtons.visibility = View.VISIBLE
        stickyActionButtons.alpha = 1f
    }

    /**
     * Exactly one of the loader, the value and the retry button is visible per state. A failure
     * retries the location that failed, and a success caches the altitude for later bindLocation
     * calls.
     */
    private fun showAltitudeState(altitudeState: ElevationResult) {
        when (altitudeState) {
            is ElevationResult.Failure -> {
                altitudeLoadingView.visibility = View.GONE
                altitudeView.visibility = View.GONE
                altitudeRetry.visibility = View.VISIBLE
                altitudeRetry.setOnClickListener {
                    loadAltitude(altitudeState.location)
                }
            }
            ElevationResult.Loading -> {
                altitudeLoadingView.visibility = View.VISIBLE
                altitudeView.visibility = View.GONE
                altitudeRetry.visibility = View.GONE
            }
            is ElevationResult.Success -> {
                val altitudeValue = altitudeState.altitude
                altitudeView.text = UnitFormatter.formatElevation(
                    altitudeView.context,
                    altitudeValue.altitude,
                    AppPreferences.getInstance(altitudeView.context).isMetricMode
                )
                altitude = altitudeValue.altitude
                altitudeLoadingView.visibility = View.GONE
                altitudeView.visibility = View.VISIBLE
                altitudeRetry.visibility = View.GONE
            }
        }
    }

    /**
     * Expanded maps to (true, false), collapsed to (false, true), and every other state, such as
     * dragging or half-expanded, to (true, true), so both button sets show in those states.
     */
    private fun setupBottomSheetCallback() {
        addBottomSheetCallback(object : BottomSheetSlideListener() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        sheetExpanded = true
                        bottomSheetVisible = false
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        sheetExpanded = false
                        bottomSheetVisible = true
                    }
                    else -> {
                        sheetExpanded = true
                        bottomSheetVisible = true
                    }
                }
                updateButtonVisibility(sheetExpanded, bottomSheetVisible)
            }
        })
    }

    /**
     * Copies whatever the coordinates view shows, in the format chosen by
     * formatForCoordinateSystem. The clip label is the app name.
     */
    private fun setupCoordinatesCopy() {
        val copyListener = View.OnClickListener { view ->
            val clipboardManager = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), (view as TextView).text))
            Toast.makeText(requireContext(), R.string.copy_coordinates_toast, Toast.LENGTH_SHORT).show()
        }
        coordinatesView.setOnClickListener(copyListener)
    }

    /**
     * Routing needs the user's position. With permission it requests a location and then opens the
     * routing sheet; without it, permission is requested first. The title falls back to the
     * generic waypoint string, and any route summary already computed is passed along.
     */
    fun setupRoutingButton() {
        val openRouting = {
            locationState?.location?.let { location ->
                val title = location.label?.title
                    ?: ContextCompat.getString(requireContext(), R.string.waypoint)
                val fragment = RoutingBottomSheetFragment.newInstance(
                    location.coordinate,
                    title,
                    routingViewModel.durationsFlow.value.getDataOrNull()
                )
                fragment.showBottomSheet(parentFragmentManager)
            }
        }
        val startRouting = {
            if (userLocationViewModel.hasLocationPermission()) {
                userLocationViewModel.requestLocation { openRouting() }
            } else {
                userLocationViewModel.requestLocationPermission {
                    userLocationViewModel.requestLocation { openRouting() }
                }
            }
        }
        routingButton.setOnSingleClickListener { startRouting() }
        // The collapsed routing button shows the shortest duration with a walking or train icon.
        // Without route data it shows a placeholder label and the walking icon.
        viewLifecycleOwner.collectWhenStarted(routingViewModel.durationsFlow) { summary ->
            val route = summary.getDataOrNull()
            if (route != null) {
                collapsedRoutingButton.text = UnitFormatter.formatDuration(requireContext(), route.shortestDuration.toDouble())
                collapsedRoutingButton.icon = ContextCompat.getDrawable(requireContext(), if (route.shortestType == ShortestType.WALKING) R.drawable.ic_fussweg else R.drawable.ic_train_l)
            } else {
                collapsedRoutingButton.text =
                    ContextCompat.getString(requireContext(), R.string.routing_button_label_placeholder)
                collapsedRoutingButton.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_fussweg)
            }
        }
        collapsedRoutingButton.setOnSingleClickListener { startRouting() }
    }

    /**
     * Both buttons open the tour sheet seeded with this location's coordinate; the collapsed one
     * uses a plain click listener.
     */
    private fun setupDrawTourButton() {
        drawTourButton.setOnSingleClickListener {
            locationState?.location?.coordinate?.let { position ->
                TourDetailBottomSheetFragment.newInstance(position.toLegacyCoordinate())
                    .showBottomSheet(parentFragmentManager)
            }
        }
        collapsedDrawTourButton.setOnClickListener {
            locationState?.location?.coordinate?.let { position ->
                TourDetailBottomSheetFragment.newInstance(position.toLegacyCoordinate())
                    .showBottomSheet(parentFragmentManager)
            }
        }
    }

    private fun setupArButton() {
        arButton.setOnSingleClickListener { startAr() }
    }

    /**
     * The export dialog opens only once a location is loaded. Its answer comes back to the
     * fragment result listener registered in onCreate.
     */
    private fun setupExportButton() {
        exportButton.setOnSingleClickListener {
            if (locationState?.location != null) {
                showExportDialog()
            }
        }
    }

    /**
     * allowSibling true is forwarded as showAbove when the revision sheet is shown.
     */
    fun setupReportRevisionButton() {
        reportRevisionButton.setOnSingleClickListener {
            locationState?.location?.coordinate?.let { position ->
                RevisionLocationFragment.newInstance(arrayListOf(position))
                    .showBottomSheet(parentFragmentManager, allowSibling = true)
            }
        }
    }

    private fun setupShareAsLinkButton() {
        shareAsLinkButton.setOnSingleClickListener {
            shareLocation(locationState?.location)
        }
    }

    private fun setupMeasureButton() {
        measureButton.setOnSingleClickListener {
            locationState?.location?.coordinate?.let { position ->
                MeasuringBottomSheetFragment.newInstance(false, position.toLegacyCoordinate())
                    .showBottomSheet(parentFragmentManager)
            }
        }
    }

    /**
     * Opens the weather intent for the loaded location's coordinate.
     */
    private fun setupWeatherButton() {
        weatherButton.setOnSingleClickListener {
            locationState?.location?.let { location ->
                startActivity(WeatherIntentHelper.createIntent(requireContext(), location.coordinate))
            }
        }
    }

    /**
     * The collapsed "more" button simply expands the sheet to reveal the full-size buttons.
     */
    private fun setupMoreButton() {
        collapsedMoreButton.setOnClickListener {
            setSheetState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    /**
     * Remove in the action row and remove in the edit bar both go through the same confirmation
     * dialog.
     */
    private fun setupFavoriteButtons() {
        addFavoriteButton.setOnSingleClickListener { saveFavorite(locationState?.location) }
        collapsedShareAsLinkButton.setOnClickListener { shareLocation(locationState?.location) }
        removeFavoriteButton.setOnSingleClickListener { confirmDeleteFavorite(locationState?.location) }
        editRemoveButton.setOnSingleClickListener { confirmDeleteFavorite(locationState?.location) }
    }

    /**
     * Adds the favourite only when the location came from a map click or a search, or already has
     * a non-zero remote or local id. For example, a location passed as an argument without search,
     * with remoteId 0 and no local id, is not added.
     */
    private fun saveFavorite(location: Location?) {
        if (location == null) return
        val remoteId = location.remoteId
        val localId = location.sharedLibFavDbId
        if (locationViewModel.isFromMapClick ||
            locationViewModel.isBySearch ||
            (remoteId != null && remoteId != 0L) ||
            (localId != null && localId != 0L)
        ) {
            locationViewModel.addFavorite(location)
        }
    }

    /**
     * Requires a local or a remote id. The {FAVORITE} placeholder is replaced with the title, or
     * with nothing when there is none. Confirming removes the favourite and closes the sheet.
     */
    fun confirmDeleteFavorite(location: Location?) {
        if (location == null || (location.sharedLibFavDbId == null && location.remoteId == null)) {
            return
        }
        val message = getString(R.string.delete_favorite_confirmation_alert_message)
            .replace("{FAVORITE}", location.label?.title ?: "")
        AlertDialog.Builder(requireContext()).setMessage(message)
            .setNegativeButton(R.string.delete_favorite_confirmation_cancel_button) { _, _ -> }
            .setPositiveButton(R.string.delete_favorite_confirmation_delete_button) { _, _ ->
                locationViewModel.removeFavorite(location)
                closeSheet()
            }
            .show()
    }

    /**
     * Converts LV95 to WGS84 because the share link is built from latitude and longitude. searchId
     * is passed through and may be null. Does nothing without a location.
     */
    fun shareLocation(location: Location?) {
        val lv95Coordinate = location?.coordinate ?: return
        val wgsCoordinate: Wgs84Coordinate = CoordinateSystemHelper.lv95ToWgs84(lv95Coordinate.toLegacyCoordinate())
        val shareIntent = PoiShare.buildShareIntent(
            requireContext(),
            wgsCoordinate.latitude,
            wgsCoordinate.longitude,
            searchId
        )
        startActivity(
            Intent.createChooser(
                shareIntent,
                ContextCompat.getString(requireContext(), R.string.share_as_link)
            )
        )
    }

    /**
     * TAG scopes the result key, so the answer reaches the listener in onCreate and not another
     * sheet's.
     */
    private fun showExportDialog() {
        ExportFormatChooser.newInstance(getString(R.string.map_poi_favorites_export_dialog_title), TAG)
            .show(parentFragmentManager, ExportFormatChooser.getTag())
    }

    /**
     * The format is derived from the chosen URI, not from the stored preference. A cancelled
     * picker, an unrecognised format or a location without a local id exports nothing.
     */
    private fun onExportUriPicked(uri: Uri?) {
        if (uri != null) {
            val exportFormat = ExportFormat.fromUri(requireContext(), uri)
            if (exportFormat != null) {
                locationState?.location?.sharedLibFavDbId?.let { locationId ->
                    favoritesViewModel.exportFavorite(uri, exportFormat, locationId)
                }
            }
        }
    }

    /**
     * Runs on the IO dispatcher from the result listener and builds the intent there; only
     * starting the chooser switches to Main. Without a local favourite id, nothing is shared.
     */
    private suspend fun shareFavorite(fileName: String, exportFormat: ExportFormat, title: String) {
        val locationId = locationState?.location?.sharedLibFavDbId ?: return
        val shareIntent = favoritesViewModel.createShareIntent(requireContext(), fileName, exportFormat, locationId)
        withContext(Dispatchers.Main) {
            startActivity(Intent.createChooser(shareIntent, title))
        }
    }

    /**
     * Checks run in order: onboarding (its result returns to onActivityResult), then ARCore
     * availability with an install dialog, then camera permission (its result returns to
     * onRequestPermissionsResult), and finally ArActivity opens. The onboarding and permission
     * results both re-enter startAr. The mode is VR with the aerial texture.
     */
    private fun startAr() {
        val activity = activity ?: return
        val preferences = AppPreferences.getInstance(activity)
        val arMode = ArMode.VR
        if (!preferences.isArOnboardingFinished(arMode)) {
            startActivityForResult(ArOnboardingActivity.createIntent(activity, arMode), REQUEST_CODE_AR_ONBOARDING)
            return
        }
        val location = locationState?.location ?: return
        val arArguments = ArActivity.ArActivityArguments(
            coordinate = location.coordinate,
            height = altitude ?: 0.0,
            mode = arMode,
            textureType = TextureType.LUFTBILD
        )
        ArCoreHelper.checkAvailability(activity, { needsInstall: Boolean ->
            if (needsInstall) {
                ArCoreHelper.showInstallDialog(activity) {
                    ArCoreHelper.requestInstall(activity)
                }
            } else if (!hasCameraPermission(activity)) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
            } else {
                startActivity(ArActivity.createIntent(requireContext(), arArguments))
            }
        })
    }

    /**
     * Rebuilds every chip on each emission; chips are display-only, checked and not clickable. An
     * empty list shows the no-tags view instead. The sheet height is recomputed after a post,
     * since the number of chip rows changes the content height.
     */
    fun renderTags(tags: List<String>) {
        binding.tags.tagsNoTags.visibility = if (tags.isEmpty()) View.VISIBLE else View.GONE
        val chipGroup = binding.tags.chipGroup
        chipGroup.visibility = if (tags.isNotEmpty()) View.VISIBLE else View.GONE
        chipGroup.removeAllViews()
        for (tag in tags) {
            val chipBinding = ItemChipFilterBinding.inflate(layoutInflater)
            val chip = chipBinding.chip
            chip.isClickable = false
            chip.isChecked = true
            chip.isCheckable = false
            chip.text = tag
            with(ChipIconHelper) { chip.applyBrandIcon() }
            chipGroup.addView(chipBinding.root)
        }
        binding.tags.tagsAddButton.visibility = if (editMode) View.VISIBLE else View.GONE
        binding.tags.tagsAddButton.setOnClickListener { openTags() }
        runOnView { updateSheetHeight() }
    }

    /**
     * Reads the id from the view model's current Success rather than from locationState. Does
     * nothing without a context or a local favourite id.
     */
    fun openTags() {
        val context = context ?: return
        val state = locationViewModel.state.value as? LocationDetailViewModel.NearestLocationState.Success ?: return
        state.data.location.sharedLibFavDbId?.let { locationId ->
            startActivity(TagsActivity.createIntent(context, locationId, TagType.LOCATION))
        }
    }

    /**
     * Builds one swatch per available colour and keeps a view-to-colour map in insertion order. It
     * then collects tourColorState to select the matching swatch and rebind the overlay and header
     * with the effective colour, the specific one or else the global one. The radio buttons write
     * back to the view model, whose next state returns through the same collector.
     */
    fun setupColorPicker(locationId: Long) {
        binding.colorPicker.colorTitle.text = getString(R.string.location_settings_color)
        val globalRadioButton = binding.colorPicker.tourColorGlobalRadioButton
        val globalIndicator = binding.colorPicker.tourColorGlobalIndicator
        val specificRadioButton = binding.colorPicker.tourColorSpecificRadioButton
        val availableColors = UserColorHelper.availableColors()
        val colorContainer = binding.colorPicker.colorPicker
        colorContainer.removeAllViews()
        val colorViews = LinkedHashMap<View, UserColor>()
        for (userColor in availableColors) {
            val colorView = layoutInflater.inflate(R.layout.item_color_picker, colorContainer, false)
            colorView.findViewById<View>(R.id.settings_color_picker)!!.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(userColor.color))
            colorView.id = View.generateViewId()
            colorViews[colorView] = userColor
            colorContainer.addView(colorView)
        }

        // Runs on every layout pass of the colour container and recomputes the expanded offset and
        // peek height.
        colorContainer.viewTreeObserver.addOnGlobalLayoutListener {
            updateExpandedOffset()
            updatePeekHeight()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            colorPickerViewModel.tourColorState.collect { colorState ->
                globalRadioButton.isChecked = colorState.isGlobalColorSelected
                specificRadioButton.isChecked = !colorState.isGlobalColorSelected
                globalIndicator.imageTintList = ColorStateList.valueOf(Color.parseColor((colorState.globalColor ?: UserColorHelper.defaultColor()).color))
                for ((colorView, userColor) in colorViews) {
                    // A swatch is selected only when a specific colour is in use and it equals
                    // that colour.
                    colorView.isSelected = !colorState.isGlobalColorSelected && userColor == colorState.tourSpecificColor
                    // The listener is re-set on each emission and writes this swatch's colour for
                    // the given location id.
                    colorView.setOnClickListener { colorPickerViewModel.setFavoriteColor(locationId, userColor) }
                }
                // With the global colour selected, the swatch container is disabled.
                colorContainer.isEnabled = !colorState.isGlobalColorSelected
                locationState?.let { state ->
                    updateFavoriteOverlay(state.location, state.isFavorite, colorState.tourSpecificColor ?: colorState.globalColor)
                    bindLocation(state.location, state.isFavorite, colorState.tourSpecificColor ?: colorState.globalColor)
                }
            }
        }
        // Checking global sends true and checking specific sends false. Setting isChecked in the
        // collector above also fires these listeners.
        globalRadioButton.setOnCheckedChangeListener { _, isChecked ->
            colorPickerViewModel.updateIsGlobalColorSelected(isChecked, locationId, false)
        }
        specificRadioButton.setOnCheckedChangeListener { _, isChecked ->
            colorPickerViewModel.updateIsGlobalColorSelected(!isChecked, locationId, false)
        }
        // Starts the colour load; results arrive through the collector above.
        colorPickerViewModel.loadColors(locationId, false)
    }

    // The names this sheet uses for the base sheet's members and the activity's view models.
    private val mapViewModel: MapViewModel get() = drawerViewModel

    /**
     * mainViewModel and mapViewModel both read drawerViewModel, so they are the same instance.
     */
    private val mainViewModel: MapViewModel get() = drawerViewModel

    /**
     * Supplies location permission, location requests and the current location used by routing.
     */
    private val userLocationViewModel: GpsViewModel get() = sheetDataViewModel

    private fun MapViewModel.deselectLocation() = clearMapSelection()

    fun closeSheet() = hideSheet()

    fun collapseSheet() = setSheetState(BottomSheetBehavior.STATE_COLLAPSED)

    fun onTagsChanged(tags: List<String>) = renderTags(tags)

    /** The shown location with its favourite state, null until loaded. */
    val locationDetail: Waypoint2.Waypoint? get() = locationState

    private fun setSheetState(state: Int) = applyState(state)

    /**
     * Unlike setSheetState, this goes through the base sheet's ratio update together with the
     * target state.
     */
    private fun updateSheetState(state: Int) = updateRatiosAndStateOfBottomSheet(state)

    private fun bottomSheetContainer(): ViewGroup = bottomButtonLayout

    /**
     * Posts to the view's message queue; with no view, the action is dropped.
     */
    private fun runOnView(action: () -> Unit) {
        view?.post(action)
    }

    private fun updateSheetHeight() = updateRatiosAndStateOfBottomSheet()

    private fun updateExpandedOffset() = waitForTopMarginLayout()

    private fun updatePeekHeight() = waitForPeekLayout()

    /**
     * Lets callers pass allowSibling, which is forwarded as showAbove.
     */
    private fun BottomSheetFragment.showBottomSheet(fragmentManager: FragmentManager, allowSibling: Boolean = false) =
        show(fragmentManager, showAbove = allowSibling)

    companion object {

        // Scopes the export chooser's result key and identifies this sheet's fragment tag.
        val TAG = LocationDetailBottomSheetFragment::class.java.canonicalName

        // Request codes that tell the permission and onboarding callbacks apart in this fragment.
        private const val REQUEST_CODE_CAMERA_PERMISSION = 401
        private const val REQUEST_CODE_AR_ONBOARDING = 402

        // Builds the bundle for the location path of loadArguments. needsLoading is not stored, so
        // it reads back as true.
        fun newInstance(
            location: Location,
            zoomIn: Boolean = true,
            bySearch: Boolean = false,
            canCreateTour: Boolean = true,
            geometry: SearchResultGeometry? = null,
            searchId: String? = null,
            fallbackName: String? = null
        ): LocationDetailBottomSheetFragment {
            val fragment = LocationDetailBottomSheetFragment()
            val bundle = Bundle()
            // A location without a label is titled with the fallback name (e.g. a deep link's name).
            val shownLocation = if (location.label == null && fallbackName != null) {
                // copy replaces only the label; the passed location itself is unchanged.
                location.copy(label = Label(fallbackName))
            } else {
                location
            }
            bundle.putParcelable("ARG_KEY_LOCATION", shownLocation)
            bundle.putBoolean("ARG_KEY_ZOOM_IN", zoomIn)
            bundle.putBoolean("ARG_KEY_BY_SEARCH", bySearch)
            bundle.putBoolean("ARG_KEY_CAN_CREATE_TOUR", canCreateTour)
            // A null geometry or searchId is stored as null, and loadArguments reads it back as
            // null.
            bundle.putParcelable("ARG_KEY_GEOMETRY", geometry)
            bundle.putString("ARG_KEY_SEARCH_ID", searchId)
            fragment.arguments = bundle
            return fragment
        }

        // Builds the click path: loadArguments asks the view model for the nearest location within
        // radius metres of the coordinate. bySearch is not stored, so it reads back as false.
        fun newInstanceForCoordinate(
            lv95Coordinate: Lv95Coordinate,
            radius: Int,
            zoomIn: Boolean = true,
            canCreateTour: Boolean = true,
            needsLoading: Boolean = true
        ): LocationDetailBottomSheetFragment {
            val fragment = LocationDetailBottomSheetFragment()
            val bundle = Bundle()
            bundle.putParcelable("ARG_KEY_CLICK_COORDINATE", lv95Coordinate)
            bundle.putInt("ARG_KEY_CLICK_RADIUS", radius)
            bundle.putBoolean("ARG_KEY_ZOOM_IN", zoomIn)
            bundle.putBoolean("ARG_KEY_CAN_CREATE_TOUR", canCreateTour)
            bundle.putBoolean("ARG_KEY_NEEDS_LOADING", needsLoading)
            fragment.arguments = bundle
            return fragment
        }
    }
}
