/*
 * Shows one map fragment with controls for comparing two background layers side by side. A dragger
 * sets the split percentage, which is kept in compareViewModel and sent to the map as a left/right
 * scissor. Buttons open a layer sheet for each side, and a time selector appears when either side
 * is a Zeitreise layer. Changes reach the map through mapViewModel.triggerMapEvent, which takes a
 * lambda on MapViewController. The app error state and connectivity feed one MediatorLiveData,
 * which is resolved into a single state that switches two error views. onCreate must run
 * setupDraggerView before anything reads the lateinit draggerView.
 */
package ch.admin.swisstopo.comparison

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.fragment.app.commit
import androidx.lifecycle.MediatorLiveData
import ui.anim.AnimDirection
import ui.anim.UiAnimDef
import ui.anim.UiAnimator
import app.ui2.BackAwareActivity
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.errors.AppErrorState
import ch.admin.swisstopo.app.shared.errors.AppErrorStateType
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.SwisstopoConfigFactory
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.ZeitreiseConfig
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.ZeitreiseLuftbilderConfig
import ch.admin.swisstopo.views.ZeitreiseTimeSelector
import app.ui.binding.ActivityMapComparisonBinding
import error.ErrorBottomSheetFragment
import error.ErrorViewModel
import app.extensions.applyTopInset
import app.extensions.hideAnimated
import app.extensions.showAnimated
import app.ui.FlagViewModel
import layers.legend.LayersBottomSheetFragment
import layers.legend.MapSide
import app.map.MapFragment
import app.map.MapViewController
import app.map.MapViewModel
import location.NetworkLiveData
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.util2.AlphaCallback
import app.sensitivity.SensitivityViewModel

/**
 * Compares two background map layers, split by a draggable handle.
 */
class ComparisonActivity : BackAwareActivity(), AlphaCallback {
    private val mapViewModel: MapViewModel by viewModels()
    private val layersViewModel: FlagViewModel by viewModels()
    /**
     * Holds the split position as sensitivity, so the dragger can start again from the last
     * percentage after the activity is recreated.
     */
    private val compareViewModel: SensitivityViewModel by viewModels()
    private val appErrorViewModel: ErrorViewModel by viewModels()
    /**
     * Merges appErrorState and connectivity; each source recomputes the combined state from both
     * latest values.
     */
    private val errorStateLiveData = MediatorLiveData<AppErrorState>()

    /**
     * Nullable and assigned in onCreate; onAlphaChanged dereferences it with !!.
     */
    private var binding: ActivityMapComparisonBinding? = null
    private lateinit var rootView: View
    private lateinit var fatalErrorView: ViewGroup
    private lateinit var noConnectionView: ViewGroup
    private lateinit var draggerView: ComparisonDraggerView
    /**
     * Assigned in setupErrorViews; updateErrorState reads its current value, which stays null
     * until the first connectivity report.
     */
    private lateinit var connectivityLiveData: NetworkLiveData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With edge-to-edge drawing, system bar spacing comes only from the insets listener in
        // applyWindowInsets.
        WindowCompat.enableEdgeToEdge(window)
        val binding = ActivityMapComparisonBinding.inflate(layoutInflater)
        // The listener is installed before setContentView, so it is in place for the first insets
        // dispatch.
        binding.applyWindowInsets()
        setContentView(binding.root)
        this.binding = binding

        // On recreation the fragment manager restores the MapFragment itself, so adding it again
        // would create a second map.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(R.id.comparison_map_container, MapFragment.newInstance(true), MapFragment.TAG)
            }
        }
        rootView = requireViewById(R.id.comparison_root)

        setupCloseButton()
        setupDraggerView()
        setupLayerButtons()
        setupTimeSelector()
        setupCompassButton()
        setupVisibilityGroups()
        setupErrorViews()
        // Must come after setupDraggerView has assigned draggerView. post defers the animation
        // until after onCreate, when the dragger is attached.
        this.draggerView.post { animateDraggerIn() }

        val mapControls = requireViewById<ViewGroup>(R.id.comparison_map_controls)
        // Caps the bottom padding at 70% of the root height. For example, a root height of 1000
        // and padding of 900 give 700.
        mapViewModel.mapControlsPadding.observe(this) { navigationBarHeight ->
            applyMapControlsPadding(0.7, mapControls, navigationBarHeight)
        }
    }

    private fun animateDraggerIn() {
        // Animates from 0 to the stored percentage, so the handle sweeps in from the start on
        // every creation.
        val animator = ValueAnimator.ofFloat(0f, compareViewModel.sensitivity)
            .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        animator.interpolator = DecelerateInterpolator()
        // Each frame writes the interpolated value into draggerView.percentage.
        animator.addUpdateListener { valueAnimator ->
            draggerView.percentage = valueAnimator.animatedValue as Float
        }
        animator.start()
    }

    private fun applyMapControlsPadding(heightRatio: Double, mapControls: ViewGroup, padding: Int) {
        // The bottom padding never exceeds the given share of the root view's height
        val maxAllowedPadding: Int = (rootView.height * heightRatio).toInt()
        // Despite the name, this is the smaller of the requested padding and the cap: padding 300
        // with cap 700 gives 300.
        val minimumHeight = padding.coerceAtMost(maxAllowedPadding)
        mapControls.setPadding(mapControls.paddingLeft, mapControls.paddingTop, mapControls.paddingRight, minimumHeight)
    }

    private fun setupCloseButton() {
        requireViewById<View>(R.id.comparison_close_button).setOnClickListener { view ->
            onCloseClicked(view)
        }
    }

    private fun onCloseClicked(view: View) {
        // Opens MainActivity, then finish removes this activity from the back stack.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun setupCompassButton() {
        val compassButton = requireViewById<View>(R.id.comparison_button_compass)
        // Resets the heading to 0, so the compass starts hidden until the map reports a rotation.
        mapViewModel.postValueForHeading(0f)
        mapViewModel.heading.observe(this) { rotation ->
            compassButton.rotation = rotation
            // Shows the compass only when the map is rotated and controlsVisible is exactly true;
            // a null value hides it.
            if (rotation != 0f && mapViewModel.controlsVisible.value == true) {
                compassButton.showAnimated()
            } else {
                compassButton.hideAnimated()
            }
        }
        compassButton.setOnClickListener { view ->
            onCompassClicked(view)
        }
    }

    private fun onCompassClicked(view: View) {
        // Runs restoreCamera on the map controller.
        mapViewModel.triggerMapEvent { restoreCamera() }
    }

    private fun setupVisibilityGroups() {
        val closeButton = requireViewById<View>(R.id.comparison_close_button)
        val leftLayerButton = requireViewById<View>(R.id.comparison_button_layer_left)
        val rightLayerButton = requireViewById<View>(R.id.comparison_button_layer_right)
        val compass = requireViewById<View>(R.id.comparison_button_compass)
        // Each definition pairs a view with the edge it animates toward and a visibility
        // predicate. Only isCompassVisible depends on state; the others are constant true getters.
        val uiAnimator = UiAnimator(
            listOf(
                UiAnimDef(
                    view = compass,
                    direction = AnimDirection.RIGHT,
                    shouldBeVisible = { isCompassVisible }
                ),
                UiAnimDef(
                    view = closeButton,
                    direction = AnimDirection.LEFT,
                    shouldBeVisible = { isCloseButtonVisible }
                ),
                UiAnimDef(
                    view = leftLayerButton,
                    direction = AnimDirection.BOTTOM,
                    shouldBeVisible = { isLayerLeftVisible }
                ),
                UiAnimDef(
                    view = rightLayerButton,
                    direction = AnimDirection.BOTTOM,
                    shouldBeVisible = { isLayerRightVisible }
                ),
                UiAnimDef(
                    view = requireViewById(R.id.bottom_sheet_fragment_container),
                    direction = AnimDirection.BOTTOM,
                    shouldBeVisible = { isBottomSheetVisible }
                ),
                UiAnimDef(
                    view = requireViewById(R.id.main_zeitreise_time_selector_layout_wrapper),
                    direction = AnimDirection.BOTTOM,
                    shouldBeVisible = { isTimeSelectorVisible }
                )
            )
        )
        // Every change in control visibility animates the whole group together.
        mapViewModel.controlsVisible.observe(this) { controlsVisible ->
            uiAnimator.animate(controlsVisible)
        }
    }

    private val isLayerLeftVisible: Boolean
        get() = true
    private val isLayerRightVisible: Boolean
        get() = true
    private val isBottomSheetVisible: Boolean
        get() = true
    private val isTimeSelectorVisible: Boolean
        get() = true

    private fun setupLayerButtons() {
        val leftLayerButton = requireViewById<View>(R.id.comparison_button_layer_left)
        val rightLayerButton = requireViewById<View>(R.id.comparison_button_layer_right)
        leftLayerButton.setOnClickListener { view ->
            onLayerLeftClicked(view)
        }
        rightLayerButton.setOnClickListener { view ->
            onLayerRightClicked(view)
        }
        // Shows or hides both layer buttons from the flag and adjusts the dragger margin or the
        // map padding.
        layersViewModel.flag.observe(this) { isOpen ->
            updateLayerButtons(isOpen, leftLayerButton, rightLayerButton)
        }
    }

    private fun onLayerLeftClicked(view: View) {
        LayersBottomSheetFragment.newInstance(MapSide.LEFT).show(supportFragmentManager)
    }

    private fun onLayerRightClicked(view: View) {
        LayersBottomSheetFragment.newInstance(MapSide.RIGHT).show(supportFragmentManager)
    }

    private fun updateLayerButtons(isOpen: Boolean, leftLayerButton: View, rightLayerButton: View) {
        // Both buttons are animated along Y by the same dimension, so they move as a pair.
        val basePadding = resources.getDimension(R.dimen.button_transition_translation)
        if (isOpen) {
            leftLayerButton.showAnimated(translationY = basePadding)
            rightLayerButton.showAnimated(translationY = basePadding)
            // The resource boolean picks the layout. Side-by-side moves the dragger margin;
            // otherwise the map padding is cleared when open.
            if (resources.getBoolean(R.bool.map_drawer_side_by_side)) {
                draggerView.setMargin(0, true)
            } else {
                mapViewModel.triggerMapEvent { setPadding(0) }
            }
        } else {
            leftLayerButton.hideAnimated(translationY = basePadding)
            rightLayerButton.hideAnimated(translationY = basePadding)
            if (resources.getBoolean(R.bool.map_drawer_side_by_side)) {
                // The hidden state restores the tablet or landscape start margin only in the
                // side-by-side layout; the other layout leaves the map padding unchanged.
                draggerView.setMargin(resources.getDimensionPixelSize(R.dimen.map_control_margin_start_on_tablet_or_landscape), true)
            }
        }
    }

    private fun setupTimeSelector() {
        val zeitreiseTimeSelectorLayout = requireViewById<View>(R.id.main_zeitreise_time_selector_layout)
        val zeitreiseTimeSelector = requireViewById<ZeitreiseTimeSelector>(R.id.main_zeitreise_time_selector)

        val playButtonView = requireViewById<View>(R.id.main_zeitreise_playbutton)
        // The cast throws ClassCastException if the layout view is not an ImageView.
        zeitreiseTimeSelector.setPlayButton(playButtonView as ImageView)
        // The selector reports a non-Int index, which is converted with toInt before it is sent to
        // the map.
        zeitreiseTimeSelector.setOnTimeIndexChangeListener { index -> onTimeIndexChanged(index.toInt()) }

        // Each observer pairs its new value with the other side's current value, so the visibility
        // always reflects both layers.
        mapViewModel.leftBackgroundLayerData.observe(this) { leftLayer: BackgroundMapLayer? ->
            updateTimeSelectorVisibility(zeitreiseTimeSelectorLayout, zeitreiseTimeSelector, leftLayer, mapViewModel.rightBackgroundLayerData.value)
        }
        mapViewModel.rightBackgroundLayerData.observe(this) { rightLayer: BackgroundMapLayer? ->
            updateTimeSelectorVisibility(zeitreiseTimeSelectorLayout, zeitreiseTimeSelector, mapViewModel.leftBackgroundLayerData.value, rightLayer)
        }
    }

    private fun updateTimeSelectorVisibility(timeSelectorLayout: View, timeSelector: ZeitreiseTimeSelector, leftLayer: BackgroundMapLayer?, rightLayer: BackgroundMapLayer?) {
        // For example, left ZEITREISE_LUFTBILDER and right null gives true; two non-Zeitreise
        // layers give false and hide the layout.
        val isTimeSelectorEnabled = isZeitreiseLayer(leftLayer) || isZeitreiseLayer(rightLayer)
        timeSelectorLayout.visibility = if (isTimeSelectorEnabled) View.VISIBLE else View.GONE

        if (isTimeSelectorEnabled) {
            when {
                // Aerial imagery wins: if either side is ZEITREISE_LUFTBILDER, the Luftbilder
                // start year, computed end year and selected year apply, even when the other side
                // is plain ZEITREISE.
                isLuftbilderLayer(leftLayer) || isLuftbilderLayer(rightLayer) -> timeSelector.setRange(
                    ZeitreiseLuftbilderConfig.START_YEAR,
                    SwisstopoConfigFactory.zeitreiseLuftbilderDynamicEndYear(),
                    ZeitreiseLuftbilderConfig.SELECTED_YEAR
                )

                else -> timeSelector.setRange(
                    ZeitreiseConfig.START_YEAR,
                    ZeitreiseConfig.END_YEAR,
                    ZeitreiseConfig.SELECTED_YEAR
                )
            }

            // After the range is reset, the map receives the selector's current index, so the
            // overlay matches what the selector shows.
            mapViewModel.triggerMapEvent { syncTimestampIndex(timeSelector) }
        }
    }

    /**
     * Written as an extension so it can be called inside triggerMapEvent's MapViewController
     * receiver.
     */
    private fun MapViewController.syncTimestampIndex(timeSelector: ZeitreiseTimeSelector) {
        this.overlayHandler.setTimestampIndex(timeSelector.timeIndex)
    }

    private fun onTimeIndexChanged(index: Int) {
        // Forwards each user change of the time index to the map overlay.
        mapViewModel.triggerMapEvent { overlayHandler.setTimestampIndex(index) }
    }

    private val isCompassVisible: Boolean
        get() = (mapViewModel.heading.value ?: 0f) != 0f

    private val isCloseButtonVisible: Boolean
        get() = true

    override fun onAlphaChanged(alpha: Float) {
        // statusBarScrimView is nullable in the binding, so the alpha is applied only when the
        // scrim exists.
        binding!!.statusBarScrimView?.alpha = alpha
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupDraggerView() {
        draggerView = requireViewById(R.id.comparison_dragger_view)
        // A drag starts only when the touch lands on the handle. Each move then places the handle
        // at the target point.
        draggerView.setOnTouchListener(TouchDragListener(object : TouchDragListener.DragCallback {
            override fun canStartDrag(position: PointF): Boolean {
                return draggerView.containsHandle(position)
            }

            override fun onDrag(target: PointF, origin: PointF) {
                draggerView.setNewHandlePosition(target)
            }
        }))
        // Each percentage change is stored in compareViewModel and applied to the map's left/right
        // scissor.
        draggerView.listener = (object : ComparisonDraggerView.PercentageListener {
            override fun onPercentageChanged(percentage: Float) {
                compareViewModel.sensitivity = percentage
                mapViewModel.triggerMapEvent { overlayHandler.setLeftRightScissor(percentage) }
            }
        })
    }

    private fun setupErrorViews() {
        // Created here rather than in field initialisation, because it takes the activity as its
        // Context.
        connectivityLiveData = NetworkLiveData(this)
        fatalErrorView = requireViewById(R.id.main_network_error)
        noConnectionView = requireViewById(R.id.main_error_no_connection)
        // Both error views start hidden until the merged state arrives.
        fatalErrorView.visibility = View.GONE
        noConnectionView.visibility = View.GONE
        // Each source recomputes the merged value using the other source's latest value.
        errorStateLiveData.addSource(appErrorViewModel.appErrorState) { appErrorState ->
            updateErrorState(appErrorState)
        }
        errorStateLiveData.addSource(connectivityLiveData) { isConnected ->
            onConnectivityChanged(isConnected)
        }
        errorStateLiveData.observe(this) { errorState ->
            handleErrorState(errorState)
        }
    }

    private fun updateErrorState(error: AppErrorState?) {
        // setValue needs the main thread; LiveData source callbacks arrive there.
        errorStateLiveData.setValue(resolveErrorState(error, connectivityLiveData.value))
    }

    private fun onConnectivityChanged(isConnectionAvailable: Boolean?) {
        errorStateLiveData.setValue(resolveErrorState(appErrorViewModel.appErrorState.value, isConnectionAvailable))
    }

    /**
     * Forwards a known connectivity state to the map; a missing connection always wins over the app error state.
     */
    private fun resolveErrorState(appErrorState: AppErrorState?, isConnectionAvailable: Boolean?): AppErrorState {
        // A known connectivity value also enables or disables the map overlay. A false value
        // returns NETWORK_ERROR with empty lists immediately.
        isConnectionAvailable?.let { isConnection ->
            mapViewModel.triggerMapEvent { setOverlayEnabled(isConnection) }
            if (!isConnection) {
                return AppErrorState(AppErrorStateType.NETWORK_ERROR, arrayListOf(), arrayListOf())
            }
        }
        // An app error passes through only when connectivity is confirmed true. With null
        // connectivity, even FATAL_ERROR becomes OK.
        return if (isConnectionAvailable == true && appErrorState != null) {
            appErrorState
        } else {
            AppErrorState(AppErrorStateType.OK, arrayListOf(), arrayListOf())
        }
    }

    private fun handleErrorState(errorState: AppErrorState) {
        // Any type other than NETWORK_ERROR and FATAL_ERROR hides the views like OK does.
        when (errorState.type) {
            AppErrorStateType.OK -> hideErrorViews()
            AppErrorStateType.NETWORK_ERROR -> showNoConnection(errorState)
            AppErrorStateType.FATAL_ERROR -> showFatalError(errorState)
            else -> hideErrorViews()
        }
    }

    private fun showFatalError(appErrorState: AppErrorState) {
        fatalErrorView.visibility = View.VISIBLE
        noConnectionView.visibility = View.GONE
        // The listener is rebound on each state, so a click opens the sheet with the latest error.
        fatalErrorView.setOnClickListener { view ->
            onFatalErrorClicked(appErrorState, view)
        }
    }

    private fun onFatalErrorClicked(appErrorState: AppErrorState, view: View) {
        // Opens the error sheet expanded for the fatal error state.
        ErrorBottomSheetFragment.newInstance(appErrorState, false).show(supportFragmentManager, expanded = true)
    }

    private fun showNoConnection(appErrorState: AppErrorState) {
        fatalErrorView.visibility = View.GONE
        noConnectionView.visibility = View.VISIBLE
        noConnectionView.setOnClickListener { view ->
            onNoConnectionClicked(appErrorState, view)
        }
    }

    private fun onNoConnectionClicked(appErrorState: AppErrorState, view: View) {
        // Opens the error sheet expanded for the connection error; the second argument differs
        // from the fatal case.
        ErrorBottomSheetFragment.newInstance(appErrorState, true).show(supportFragmentManager, expanded = true)
    }

    private fun hideErrorViews() {
        fatalErrorView.visibility = View.GONE
        noConnectionView.visibility = View.GONE
        // Pops the back stack once for each fragment tagged as the error sheet, so the sheet
        // closes once the error clears.
        for (fragment in supportFragmentManager.fragments) {
            if (ErrorBottomSheetFragment.tag == fragment.tag) {
                supportFragmentManager.popBackStack()
            }
        }
    }

    private fun ActivityMapComparisonBinding.applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, windowInsets ->
            val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout())
            // Navigation bar insets only toggle the scrim's visibility; the bottom control padding
            // arrives separately through mapControlsPadding.
            val navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Counts as having a navigation bar when any of bottom, left or right is positive.
            val hasNavigationBar = navigationBarInsets.bottom > 0 || navigationBarInsets.left > 0 || navigationBarInsets.right > 0

            navigationBarScrimView?.let { scrimView ->
                scrimView.applyWindowInsets(root, windowInsets)
                scrimView.visibility = if (hasNavigationBar) View.VISIBLE else View.GONE
            }
            // Sets status bar icons to the light appearance on every insets pass, for dark content
            // behind them.
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
            // The top inset covers the status bar and any display cutout, so the scrim also clears
            // a notch.
            statusBarScrimView?.applyTopInset(systemBarInsets.top)
            // Returns the insets unconsumed, so child views still receive them.
            windowInsets
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            // Builds the intent used to open this activity.
            return Intent(context, ComparisonActivity::class.java)
        }

        private fun isLuftbilderLayer(layer: BackgroundMapLayer?): Boolean {
            return layer == BackgroundMapLayer.ZEITREISE_LUFTBILDER
        }

        /**
         * True for ZEITREISE and ZEITREISE_LUFTBILDER; null and every other layer give false.
         */
        private fun isZeitreiseLayer(layer: BackgroundMapLayer?): Boolean {
            return layer == BackgroundMapLayer.ZEITREISE || isLuftbilderLayer(layer)
        }
    }
}
