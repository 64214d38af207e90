/*
 * Shows a bottom sheet for one stored tour where the user picks a tour type and speed, reads its
 * distance, duration, ascent and descent, and chooses its line colour, while the tour is drawn on
 * the map through a GarroVan layer. onCreate loads the tour from the database on an IO coroutine.
 * onViewCreated binds the views, sets up the five type selectors, then waits for that load before
 * onTourAndViewLoaded draws the tour, checks the matching selector, binds the details and builds
 * the colour picker. Selector clicks and speed changes dim the details with setLoading and push
 * the new type or speed to the map overlay or SpeedFactorViewModel. Tours coming back from
 * ToursViewModel's detail flow are rebound, which clears the dimming, and the shared garroVanLayer
 * reference is dropped in onDestroyView.
 */
package tours

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.marginBottom
import androidx.core.view.marginTop
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import app.mapui.ElevationProviderHolder
import app.util2.UnitFormatter
import app.layer.LayerOptions
import app.mapping.iconId
import app.mapping.toAscentDescent
import app.mapping.toGarroVanTour
import app.mapping.toGarroVanTourType
import app.storage.AppPreferences
import app.storage.TourDatabaseRepository
import app.util.collectWhenStarted
import app.widget.SelectionGroup
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.database.TourType.BICYCLE
import ch.admin.swisstopo.app.shared.database.TourType.HIKE
import ch.admin.swisstopo.app.shared.database.TourType.MOUNTAINBIKE
import ch.admin.swisstopo.app.shared.database.TourType.SKI_TOURING
import ch.admin.swisstopo.app.shared.database.TourType.SNOWSHOE
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.helpers.UserColorHelper
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.views.TourTypeSpeedSelectorView
import io.ralmetra.garrovan.garrovan.GarroVanLayerInterface
import io.ralmetra.garrovan.garrovan.GarroVanTour
import android.widget.CompoundButton
import android.widget.LinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TourTypeBottomSheetFragment : BottomSheetFragment(R.layout.fragment_tour_type) {

    private val isDraggable: Boolean = true

    private val backgroundColorRes4: Int = R.color.primary_4

    override fun getBackgroundColorRes(): Int = backgroundColorRes4

    private lateinit var tourDetailTypeIcon: ImageView
    private lateinit var tourDetailTitle: TextView
    private lateinit var tourDetailProgress: ProgressBar
    private lateinit var tourDetailLayout: ViewGroup
    private lateinit var tourDetailDistance: TextView
    private lateinit var tourDetailDuration: TextView
    private lateinit var tourDetailAscent: TextView
    private lateinit var tourDetailDescent: TextView

    private lateinit var tourTypeHiking: TourTypeSpeedSelectorView
    private lateinit var tourTypeBicycle: TourTypeSpeedSelectorView
    private lateinit var tourTypeMountainbike: TourTypeSpeedSelectorView
    private lateinit var tourTypeSkiTouring: TourTypeSpeedSelectorView
    private lateinit var tourTypeSnowShoe: TourTypeSpeedSelectorView

    /**
     * Lets a handler uncheck every selector except the chosen one; it is assigned in
     * onViewCreated, before any selector listener can fire.
     */
    private lateinit var allSelectors: List<TourTypeSpeedSelectorView>

    /**
     * Scoped to the activity, so it is shared with other fragments of that activity; the two below
     * live only as long as this fragment.
     */
    private val tourViewModel: ToursViewModel by activityViewModels()
    private val tourTypeViewModel: ColorViewModel by viewModels()
    val speedViewModel: SpeedFactorViewModel by viewModels()
    private lateinit var storageManager: AppPreferences

    /**
     * Written from the IO coroutine started in onCreate; readers check isInitialized or wait on
     * loadTourJob first.
     */
    private lateinit var tour: TourDetail
    private var loadTourJob: Job? = null
    /**
     * Holds the last ratio passed to setSheetHeightRatio, read back through getSlideOffset.
     */
    private var slideOffset = 0.toFloat()

    /**
     * Null until addTourToMap creates the layer and again after removeTourFromMap, so every use
     * goes through a safe call.
     */
    private var garroVanLayer: GarroVanLayerInterface? = null
    /**
     * The type and speed currently selected in the sheet; the click handler compares against
     * tourType to skip re-selecting the same type.
     */
    private var tourSpeed = 0f
    private var tourType = TourType.HIKE

    companion object {
        val CLASS_NAME: String = TourTypeBottomSheetFragment::class.java.canonicalName
        private const val ARG_TOUR_ID = "ARG_TOUR_ID"

        /**
         * The id stored here is read back in onCreate to choose which tour to load.
         */
        fun newInstance(tourId: Long) = TourTypeBottomSheetFragment().apply {
            arguments = bundleOf(ARG_TOUR_ID to tourId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tourDetailTypeIcon = view.findViewById(R.id.tour_detail_type_icon)!!
        tourDetailTitle = view.findViewById(R.id.tour_detail_title)!!
        tourDetailProgress = view.findViewById(R.id.tour_detail_progress)!!
        tourDetailLayout = view.findViewById(R.id.tour_detail_layout)!!
        tourDetailDistance = view.findViewById(R.id.tour_detail_distance)!!
        tourDetailDuration = view.findViewById(R.id.tour_detail_duration)!!
        tourDetailAscent = view.findViewById(R.id.tour_detail_up)!!
        tourDetailDescent = view.findViewById(R.id.tour_detail_down)!!

        tourTypeHiking = view.findViewById(R.id.tour_type_hiking)!!
        tourTypeBicycle = view.findViewById(R.id.tour_type_bicycle)!!
        tourTypeMountainbike = view.findViewById(R.id.tour_type_mountainbike)!!
        tourTypeSkiTouring = view.findViewById(R.id.tour_type_ski_touring)!!
        tourTypeSnowShoe = view.findViewById(R.id.tour_type_snowshoe)!!
        allSelectors = listOf(
            tourTypeHiking,
            tourTypeBicycle,
            tourTypeMountainbike,
            tourTypeSkiTouring,
            tourTypeSnowShoe
        )

        storageManager = AppPreferences.getInstance(requireContext())

        // Each call fills a selector with its speed settings and wires its click, info and speed
        // listeners.
        updateTourType(HIKE, tourTypeHiking)
        updateTourType(BICYCLE, tourTypeBicycle)
        updateTourType(MOUNTAINBIKE, tourTypeMountainbike)
        updateTourType(SKI_TOURING, tourTypeSkiTouring)
        updateTourType(SNOWSHOE, tourTypeSnowShoe)

        // If the load already finished, bind right away; otherwise wait for it without blocking
        // the main thread.
        if (!this::tour.isInitialized) {
            // Wait for the tour loaded in onCreate before binding it.
            viewLifecycleOwner.lifecycleScope.launch {
                // join suspends until the database read in onCreate completes; with no job the
                // safe call skips the wait.
                loadTourJob?.join()

                // Ensures the binding, which touches views, runs on the main thread.
                withContext(Dispatchers.Main) {
                    onTourAndViewLoaded()
                }
            }
        } else {
            onTourAndViewLoaded()
        }

        // Keeps tourSpeed and the layer's speed factor in step with the speed chosen on any
        // selector; while the layer is null only tourSpeed changes.
        viewLifecycleOwner.collectWhenStarted(speedViewModel.speedFactorState) {
            tourSpeed = it
            garroVanLayer?.setTourSpeedFactor(it.toDouble())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onViewCreated, so the progress views are already bound
        // here.
        setLoading(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the map layer together with the view so the layer does not outlive the sheet's
        // views.
        removeTourFromMap()
    }

    override fun getDefaultSheetState(): Int {
        return com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the id falls back to 0L.
        val tourId = (arguments?.getLong(ARG_TOUR_ID) ?: 0L)
        loadTourJob = lifecycleScope.launch(Dispatchers.IO) {
            val tourDb = TourDatabaseRepository.getInstance(requireContext()).database
            tour = tourDb.getTour(tourId)
        }
    }

    override fun setSheetHeightRatio(ratio: Float) {
        slideOffset = ratio
    }

    fun getSlideOffset(): Float = slideOffset

    /**
     * Sums the drag indicator and header with their vertical margins, e.g. indicator 4 + 8 + 8 and
     * header 56 + 0 + 0 give 76 px; null while the view or either child is missing.
     */
    override fun getBasePeekHeight(): Int? {
        val dragIndicator = view?.findViewById<View>(R.id.bottom_sheet_drag_indicator) ?: return null
        val header = view?.findViewById<View>(R.id.tour_type_header) ?: return null
        return dragIndicator.height + dragIndicator.marginTop + dragIndicator.marginBottom +
            (header.height + header.marginTop + header.marginBottom)
    }

    fun getCollapsedHeight(): Int? {
        return getBasePeekHeight()
    }

    private fun getHeaderHeight(): Int? = getBasePeekHeight()

    /**
     * Returns the share of the sheet that header plus content need, falling back to 1.0 (fully
     * expanded) while the view or its parts are missing.
     */
    override fun getHalfExpandedRatio(): Float {
        val rootView = view ?: return 1.0f
        val headerHeight = getHeaderHeight() ?: return 1.0f
        val content = rootView.findViewById<View>(R.id.tour_type_root) ?: return 1.0f
        // Measures the content at the root's exact width with unbounded height to get its natural
        // height, not its currently laid-out height.
        content.measure(
            View.MeasureSpec.makeMeasureSpec(rootView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val contentHeight = (headerHeight + content.measuredHeight).toFloat()
        // Example: header 76 plus content 524 over a 1000 px root with no top margin gives 0.6;
        // larger content is clamped to 1.0.
        return (contentHeight / (rootView.height + rootView.marginTop)).coerceIn(0.0f, 1.0f)
    }

    /**
     * Only one layer is created: if one already exists, or the fragment is detached, nothing is
     * added.
     */
    fun addTourToMap(tour: TourDetail) {
        val context = this.context
        if (context != null && garroVanLayer == null) {
            drawerViewModel.triggerMapEvent {
                // Map interaction stays disabled while the tour layer is shown; removeTourFromMap
                // sets it again from the helper's result.
                setMapInteractionEnabled(false)
                val layerOptions = LayerOptions()
                val elevationProvider = ElevationProviderHolder.getElevationProvider(context)
                garroVanLayer = GarroVanLayerHelper.addGarroVanLayer(
                    this@TourTypeBottomSheetFragment,
                    overlayHandler,
                    layerOptions,
                    elevationProvider,
                    tour.type.toGarroVanTourType(),
                    object : TourDrawingCallback(context) {
                        // Every update of a drawn tour is forwarded to the view model, but only a
                        // final one is saved.
                        override fun didUpdate(tour: GarroVanTour?, isFinal: Boolean) {
                            tour ?: return
                            tourViewModel.onGarroVanTourUpdated(tour, isFinal)
                            if (isFinal) {
                                tourViewModel.saveGarroVanTour(tour)
                            }
                        }
                    }
                )
            }
            // Runs right after triggerMapEvent returns; the safe call sets the tour only if the
            // layer exists by then.
            garroVanLayer?.setTour(tour.toGarroVanTour())
        }
    }

    private fun removeTourFromMap() {
        // Re-enables map interaction according to the value the helper returns, then drops the
        // layer reference so a later addTourToMap can create a new one.
        drawerViewModel.triggerMapEvent {
            setMapInteractionEnabled(
                GarroVanLayerHelper.removeGarroVanLayer(
                    this@TourTypeBottomSheetFragment,
                    overlayHandler
                )
            )
            garroVanLayer = null
        }
    }

    /**
     * Configures one selector for a type: fills it with the type's default speed steps and last
     * stored speed, and wires its listeners. It calls requireView, so it must run once the view
     * exists, as it does from onViewCreated.
     */
    fun updateTourType(tourType: TourType, selector: TourTypeSpeedSelectorView) {
        selector.apply {
            val defaultSpeedSteps = TourDatabase.getTourSpeedSettings(tourType)
            // Read from the database through the view model's repository, so each type starts at
            // the speed last stored for it.
            val savedSpeedFactor =
                tourViewModel.tourRepository().database.lastTourSpeed(tourType).toFloat()

            applySettings(defaultSpeedSteps, savedSpeedFactor)
        }
        // The transition is rooted at this scroll view so the selectors' changes animate inside
        // it.
        val nestedScrollView =
            requireView().findViewById<ViewGroup>(R.id.favorites_nested_scroll_view)!!
        selector.setOnClickListener {
            // Tapping the type already selected does nothing, which avoids reloading the same
            // type.
            if (tourType != this.tourType) {
                TransitionManager.beginDelayedTransition(nestedScrollView)
                selector.setChecked(true)

                // Unchecks the other four so exactly one selector stays checked.
                allSelectors.minus(selector)
                    .forEach { it.setChecked(false) }

                this.tourType = tourType
                // The new type starts at the speed currently set on its selector, not at the
                // previous type's speed.
                tourSpeed = selector.getSpeed()

                // The details stay dimmed until bindTourDetail receives the recalculated tour and
                // calls setLoading(false).
                setLoading(true)

                lifecycleScope.launch {
                    drawerViewModel.triggerMapEvent {
                        overlayHandler.setGarroVanTourType(
                            tourType.toGarroVanTourType(),
                            tourSpeed.toDouble(),
                        )
                    }
                }
            }
        }

        selector.setOnInfoButtonClickListener {
            showTourTypeInfo(tourType)
        }

        // A speed change dims the details and goes through speedViewModel; the collector in
        // onViewCreated then passes it to tourSpeed and the layer.
        selector.setOnSpeedChangeListener(object : TourTypeSpeedSelectorView.SpeedChangeListener {
            override fun onSpeedChanged(speedFactor: Float) {
            setLoading(true)
            speedViewModel.setSpeedFactor(speedFactor)
        }
        })
    }

    /**
     * Shows the spinner and dims the details to 20% opacity while loading; clears both otherwise.
     */
    fun setLoading(isLoading: Boolean) {
        tourDetailProgress.isVisible = isLoading
        tourDetailLayout.alpha = if (isLoading) 0.2f else 1.0f
    }

    /**
     * Binds a loaded tour once both the tour and the view exist; it is called only from
     * onViewCreated, directly or after the load.
     */
    fun onTourAndViewLoaded() {
        // Posted so the layer is added after the current layout pass rather than during view
        // setup.
        requireView().post {
            addTourToMap(tour)
        }

        tourType = tour.type
        tourSpeed = tour.speed.toFloat()

        // A stored speed of 0 or less leaves every selector in its default checked state.
        if (tourSpeed > 0) {
            checkCurrentSelector()
        }

        bindTourDetail(tour)

        // Rebinds on each non-null tour from the flow, e.g. after a type or speed change is
        // recalculated.
        viewLifecycleOwner.collectWhenStarted(tourViewModel.tourDetailFlow()) {
            if (it != null) {
                bindTourDetail(it)
            }
        }

        setupColorPicker(tour.id)
    }

    fun bindTourDetail(tour: TourDetail?) {
        // Clears loading first, so even a null tour ends the dimmed state.
        setLoading(false)

        tour?.let {
            tourDetailTypeIcon.setImageResource(it.type.iconId())
            tourDetailTitle.text = it.title

            val (ascent, descent) = it.toAscentDescent()
            // The distance and both elevation values follow the metric or imperial setting.
            val isMetric = storageManager.isMetricMode
            tourDetailDistance.text = UnitFormatter.formatDistanceAndDuration(
                requireContext(),
                it.distance,
                it.duration,
                isMetric
            )
            tourDetailDuration.text = UnitFormatter.formatDurationWithDays(requireContext(), it.duration)
            tourDetailAscent.text = UnitFormatter.formatLength(requireContext(), ascent.toDouble(), isMetric)
            tourDetailDescent.text = UnitFormatter.formatLength(requireContext(), descent.toDouble(), isMetric)
        }
    }

    /**
     * Checks the selector for the current type, sets it to tourSpeed and unchecks the rest; a type
     * without a selector here maps to null and changes nothing.
     */
    fun checkCurrentSelector() {
        when (tourType) {
            HIKE -> tourTypeHiking
            BICYCLE -> tourTypeBicycle
            MOUNTAINBIKE -> tourTypeMountainbike
            SKI_TOURING -> tourTypeSkiTouring
            SNOWSHOE -> tourTypeSnowShoe
            else -> null
        }?.let {
            it.setChecked(true)
            it.setSpeed(tourSpeed)
            allSelectors
                .minus(it)
                .forEach { selector -> selector.setChecked(false) }
        }
    }

    /**
     * Opens a separate info sheet for the given type on the current tour.
     */
    fun showTourTypeInfo(tourType: TourType) {
        TourTypeInfoBottomSheetFragment
            .newInstance(tour.id, tourType)
            .show(parentFragmentManager)
    }

    /**
     * Builds one swatch per available colour and keeps the radio buttons, swatches and map layer
     * in step with tourTypeViewModel's colour state. It must run after the view exists, as it
     * reads views through requireView.
     */
    private fun setupColorPicker(tourId: Long) {
        requireView().findViewById<TextView>(R.id.color_selection_title)!!.text = getString(R.string.tour_settings_color)

        val tourColorStandardRadioButton = requireView().findViewById<CompoundButton>(R.id.tour_color_global_radio_button)!!
        val standardColorIndicator = requireView().findViewById<ImageView>(R.id.tour_color_global_indicator)!!
        val tourColorSpecificRadioButton = requireView().findViewById<CompoundButton>(R.id.tour_color_specific_radio_button)!!
        val colorPicker = requireView().findViewById<LinearLayout>(R.id.color_picker)!!

        // Clears old swatches so a repeated call does not add duplicates.
        colorPicker.removeAllViews()

        val colorViews = mutableMapOf<View, UserColor>()
        UserColorHelper.availableColors().forEach {
            val colorView =
                layoutInflater.inflate(R.layout.item_color_picker, colorPicker, false).apply {
                    findViewById<View>(R.id.settings_color_picker)!!.apply {
                        // Color.parseColor throws on a colour string it cannot parse.
                        backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(it.color))
                    }
                }
            // Generated ids let the selection group identify each swatch and let the map entry be
            // found by id.
            colorView.id = View.generateViewId()
            colorViews[colorView] = it
            colorPicker.addView(colorView)
        }

        // Each emitted state updates the radio buttons, indicator, picker visibility and layer
        // colour together.
        viewLifecycleOwner.lifecycleScope.launch {
            tourTypeViewModel.tourColorState.collect {
                tourColorStandardRadioButton.isChecked = it.isGlobalColorSelected
                tourColorSpecificRadioButton.isChecked = !it.isGlobalColorSelected
                it.globalColor?.color?.let { color ->
                    standardColorIndicator.setColorFilter(Color.parseColor(color))
                }
                colorPicker.isVisible = !it.isGlobalColorSelected
                tourColorSpecificRadioButton.updateLayoutParams {
                    width =
                        if (it.isGlobalColorSelected) -1 // MATCH_PARENT
                        else -2 // WRAP_CONTENT
                }
                // The layer is drawn in the global colour or the tour's own colour, depending on
                // which option is selected; a missing colour leaves it unchanged.
                if (it.isGlobalColorSelected) {
                    it.globalColor?.color?.let { color -> garroVanLayer?.setColor(color) }
                } else {
                    it.tourSpecificColor?.color?.let { color ->
                        garroVanLayer?.setColor(color)
                    }
                }
                // A new selection group is built on every emission around the current swatches.
                val colorSelection = SelectionGroup(colorPicker.children.toList())
                if (!it.isGlobalColorSelected) {
                    it.tourSpecificColor?.color?.let { selectedSpecificColor ->
                        val keyOfSelectedSpecificColor =
                            colorViews.filter { view -> view.value.color == selectedSpecificColor }.keys
                        // Preselects the swatch whose colour matches the stored one; first()
                        // throws if no swatch has that colour.
                        colorSelection.select(keyOfSelectedSpecificColor.first().id)
                    }
                    // A swatch tap stores its colour for this tour; while the global colour is
                    // selected the listener is removed so taps store nothing.
                    colorSelection.setOnSelectionChangedListener { selectedId ->
                        val selectedColor =
                            colorViews.filter { view -> view.key.id == selectedId }.values.first()
                        tourTypeViewModel.setTourColor(tourId, selectedColor)
                    }
                } else {
                    colorSelection.setOnSelectionChangedListener(null)
                }
            }
        }

        // Both listeners write the same flag, inverted for the specific button, so checking either
        // one updates the shared state.
        tourColorStandardRadioButton.setOnCheckedChangeListener { _, checked ->
            tourTypeViewModel.updateIsGlobalColorSelected(checked, tourId)
        }

        tourColorSpecificRadioButton.setOnCheckedChangeListener { _, checked ->
            tourTypeViewModel.updateIsGlobalColorSelected(!checked, tourId)
        }

        // Called last so the collector and listeners above are already in place when the colours
        // arrive.
        tourTypeViewModel.loadColors(tourId)
    }
}
