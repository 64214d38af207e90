/*
 * Runs the main map screen. On a fresh start it either hands off to onboarding and finishes, or
 * inflates the layout, refreshes the stored layer session for the selected topic, and connects
 * each on-screen control to its view model through LiveData observers and flows. Work on the map
 * itself is queued through mapViewModel.triggerMapEvent blocks. Tracking data comes from a bound
 * service: binding happens when tracking becomes active and in onResume, unbinding in onPause, and
 * a counter kept in MainViewModel decides when the tracker overlay is added to or removed from the
 * map. Deep links, permission results and activity results re-enter through request codes and
 * flows, often calling openArMode or openArOrMap3d again so the AR flow picks up after each
 * prerequisite is met.
 */
package ch.admin.swisstopo

import android.Manifest
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsManager
import ui.anim.AnimDirection
import ui.anim.UiAnimDef
import ui.anim.UiAnimator
import ar.ArViewModel
import app.ar.math.ArCoreSupport
import app.ar.math.ArMode
import app.attribution.MapAttributionFragment
import app.ui2.BackAwareActivity
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.errors.AppErrorState
import ch.admin.swisstopo.app.shared.errors.AppErrorStateType
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.SwisstopoConfigFactory
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.ZeitreiseConfig
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.ZeitreiseLuftbilderConfig
import ch.admin.swisstopo.app.shared.tracker.Tracker
import ch.admin.swisstopo.app.shared.tracker.TrackerSummary
import ch.admin.swisstopo.augmentedreality.ArActivity
import ch.admin.swisstopo.augmentedreality.onboarding.ArOnboardingActivity
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.helpcontact.HelpAndContactActivity
import ch.admin.swisstopo.layers.layersettings.LayerSessionSettings
import ch.admin.swisstopo.layers.layersettings.TopicSettings
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.onboarding.OnboardingActivity
import ch.admin.swisstopo.views.ScaleView
import ch.admin.swisstopo.views.ZeitreiseTimeSelector
import ch.ubique.geo.tracking.BaseTrackingService
import ch.ubique.geo.tracking.BaseTrackingService.ServiceBinder as TrackingBinder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.util.collectWhenStarted
import app.ui.binding.MainBinding
import app.deeplink.DeepLink
import app.deeplink.IntentViewModel
import error.ErrorBottomSheetFragment
import error.ErrorViewModel
import app.errordialog.ErrorDialogFragment
import app.errordialog.MainViewModel
import app.errordialog.UserFacingError
import app.extensions.animateShow
import app.extensions.animateVisibility
import app.extensions.getLocalizedText
import app.extensions.toSearchItem
import app.extensions.setHeight
import favorites.FavoriteListBottomSheetFragment
import helpcontact.HelpAndContactScreens
import app.util2.AlphaCallback
import helpers.CameraPermissionHelper
import helpers.PermissionResult
import helpers.PermissionsHelper
import home.HomeViewModel
import importer.FileTypeDetector
import io.ralmetra.gps.shared.gps.GpsMode
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.cos
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import layers.legend.MapSide
import layers.legend.LayersBottomSheetFragment
import app.location2.GpsViewModel
import app.location2.LocationDetailBottomSheetFragment
import app.map.MapFragment
import app.map.MapViewModel
import location.NetworkLiveData
import app.mapui.TrackerIconCallbacks
import power.PowerViewModel
import settings.PowerMode
import settings.SettingsViewModel
import home.HomeBottomSheetFragment
import home.ConfigViewModel
import app.sheets.MessageBottomSheet
import app.storage.AppPreferences
import app.theme.SwisstopoTheme
import wellenia.AviationTimestampPill
import wellenia.AviationTimestampViewModel
import tours.TourDetailBottomSheetFragment
import tours.TourDetailViewModel
import app.tracking.TrackerDelegate
import app.tracking.TempDatabaseLocator
import app.tracking.TrackingBottomSheetFragment
import tracker.ServiceStatus
import tracker.StatusHolder
import tracker.TrackingState

/**
 * onAlphaChanged (from AlphaCallback) passes a fade value to the status bar background.
 * onActionClicked (from the error dialog listener) retries a failed share-link lookup.
 */
class MainActivity : BackAwareActivity(), AlphaCallback, ErrorDialogFragment.ErrorDialogListener {

    /**
     * These are created lazily on first access through viewModels() and survive configuration
     * changes. State held in them, such as mainViewModel.trackerOverlayCount, therefore lasts
     * longer than a single instance of this activity.
     */
    private val settingsViewModel: SettingsViewModel by viewModels()
    private val homeViewModel: HomeViewModel by viewModels()
    private val mapViewModel: MapViewModel by viewModels()
    private val gpsViewModel: GpsViewModel by viewModels()
    private val tourViewModel: TourDetailViewModel by viewModels()
    private val mainViewModel: MainViewModel by viewModels()
    private val errorViewModel: ErrorViewModel by viewModels()
    private val arViewModel: ArViewModel by viewModels()
    private val layerTimestampsViewModel: AviationTimestampViewModel by viewModels()
    private val intentViewModel: IntentViewModel by viewModels()
    private val powerViewModel: PowerViewModel by viewModels()
    private val configViewModel: ConfigViewModel by viewModels()

    /**
     * This is assigned near the end of onCreate, before it is added as a source of
     * appErrorLiveData. resolveErrorState reads its current value whenever the other source emits.
     */
    private lateinit var connectivityLiveData: NetworkLiveData
    /**
     * Merges the app error state with connectivity, so the error views react to changes in either
     * one. The merged value always comes from resolveErrorState.
     */
    private val appErrorLiveData = MediatorLiveData<AppErrorState>()

    private lateinit var trackingPill: ViewGroup
    private lateinit var trackingPillTimer: Chronometer
    /**
     * True between a start() and the next stop() of trackingPillTimer. applyTrackingPill uses it
     * so that it only calls start or stop on a real change, and so that it only moves the timer
     * base earlier while the timer is running.
     */
    private var timerRunning = false

    private lateinit var layerTimestamps: ComposeView

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Every tracking check
     * reads the delegate through this binder, so those checks fail quietly while the activity is
     * not bound.
     */
    private var trackingBinder: TrackingBinder? = null
    /**
     * Reads the process-wide StatusHolder, not the binder. It can therefore report a running
     * service before this activity has bound to it, which onResume relies on.
     */
    private val isTrackingActive: Boolean
        get() = StatusHolder.getStatus().value == ServiceStatus.RUNNING

    private lateinit var fatalErrorView: ViewGroup
    private lateinit var noConnectionView: ViewGroup

    /**
     * The latest fix, converted from WGS84 to LV95, together with its altitude. openArMode needs
     * both to be non-null before it launches the AR screen.
     */
    private var lastCoordinate: Lv95Coordinate? = null
    private var lastAltitude: Double? = null
    /**
     * Set when AR was requested before any fix arrived. The location observer then opens AR at the
     * first fix whose accuracy is unknown or under 40. The dialog's cancel and negative actions
     * clear it.
     */
    private var waitingForAccuracy = false
    private var accuracyDialog: AlertDialog? = null

    private lateinit var uiAnimationController: UiAnimator

    lateinit var binding: MainBinding
        private set

    private var loadingDialog: AlertDialog? = null

    private lateinit var storageManager: AppPreferences

    /**
     * Binding is started through bindTrackingService and released through unbindService in
     * stopTracking. This object is the link between the service's state LiveData and the tracking
     * pill.
     */
    val trackingServiceConnection = object : ServiceConnection {

        // Set on every connect, consumed by the first RUNNING state afterwards
        val connected = AtomicBoolean(false)

        // The LiveData observers are only attached when the service's delegate is a
        // TrackerDelegate. Existing observers owned by this activity are removed first, because
        // every rebind calls this again and would otherwise stack duplicate observers on the same
        // LiveData.
        override fun onServiceConnected(className: ComponentName, iBinder: IBinder) {
            connected.set(true)
            val binder = iBinder as TrackingBinder
            trackingBinder = binder

            val delegate = trackingBinder?.delegate
            if (delegate != null && delegate is TrackerDelegate) {
                binder.getStateLiveData().removeObservers(this@MainActivity)
                binder.getStateLiveData().observe(this@MainActivity) { trackingState ->
                    onTrackingStateChanged(binder, trackingState)
                }
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            trackingBinder = null
        }

        // Updates the pill on every state change. The pill is visible only when the state is not
        // IDLE and trackingPillHidden is exactly false, so a null value also hides it.
        private fun onTrackingStateChanged(binder: TrackingBinder, trackingState: TrackingState?) {
            val visible = trackingState != TrackingState.IDLE && mainViewModel.trackingPillHidden.value == false
            val paused = trackingState == TrackingState.PAUSED
            val summary = trackingBinder?.delegate?.let { (it as TrackerDelegate).summaryLiveData.value }
            applyTrackingPill(visible, paused, summary)

            // getAndSet(false) makes this block run once per connection, at the first RUNNING
            // state. The overlay setup and summary observer are therefore not repeated on each
            // pause and resume of the recording.
            if (trackingState == TrackingState.RUNNING && connected.getAndSet(false)) {
                val trackerDelegate = binder.delegate as TrackerDelegate
                // Only the holder that moves the count from 0 adds the map overlay. For example,
                // with the count at 0 it adds the overlay and the count becomes 1; a second
                // connection while the count is 1 only raises it to 2. stopTracking decrements it
                // again.
                if (mainViewModel.trackerOverlayCount.getAndIncrement() == 0) {
                    mapViewModel.triggerMapEvent {
                        trackerDelegate.setOverlayHandler(overlayHandler.addTrackerOverlay(TrackerIconCallbacks(this@MainActivity)))
                    }
                }
                // The summary observer re-renders the pill with the live summary. It reads the
                // current state from the binder each time, so the pause flag stays correct.
                trackerDelegate.summaryLiveData.removeObservers(this@MainActivity)
                trackerDelegate.summaryLiveData.observe(this@MainActivity) { trackerSummary ->
                    val pillVisible = mainViewModel.trackingPillHidden.value == false
                    val state = trackingBinder?.getStateLiveData()?.value
                    applyTrackingPill(pillVisible, state == TrackingState.PAUSED, trackerSummary)
                }
            }
        }
    }

    /**
     * Holds the last network failure of a POI deep link so that onActionClicked can retry the same
     * id, fallback location and language. It is cleared after any click on that error.
     */
    private var pendingErrorResult: IntentViewModel.DeeplinkResult.NetworkError? = null

    /**
     * The order of steps matters. The storage needs to exist before the onboarding check.
     * Fragments are added only on a fresh start. All observers are registered in onCreate but
     * receive values only after the activity is started, by which point uiAnimationController has
     * been assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.enableEdgeToEdge(window)

        // This is assigned before the early onboarding return because onDestroy still runs after
        // finish() and writes to storageManager.
        storageManager = AppPreferences.get(this)

        if (!storageManager.isOnboardingFinished()) {
            val intent = Intent(this, OnboardingActivity::class.java)
            startActivity(intent)
            finish()
            return
        }

        // Rebuilds the session entry for the selected topic from the factory defaults. The
        // selected background becomes the first background layer marked as selected, or
        // LANDESKARTE if none is. Entries for other topics are kept unchanged.
        if (storageManager.isLayerSessionSettingsAvailable()) {
            val mapTopic = storageManager.getSelectedMapTopic()
            val mapLayerSettings = MapLayerSettingsFactory.mapLayerSettings(mapTopic)
            val topicSettings = TopicSettings(mapLayerSettings)
            storageManager.selectedBackgroundLayer = topicSettings.backgroundLayers.firstOrNull { it.isSelected }?.layer ?: BackgroundMapLayer.LANDESKARTE

            val layerSessions = storageManager.getLayerSessionSettings(MapSide.SINGLE)
            val layers = layerSessions.map {
                if (it.mapTopic == mapTopic) LayerSessionSettings(mapTopic, topicSettings)
                else it
            }
            storageManager.setLayerSessionSettings(MapSide.SINGLE, layers)
            mapViewModel.syncBackgroundLayer()
        }

        // The flag stays true while the activity has been alive for less than five seconds. After
        // that delay, or in onDestroy, it is reset to false.
        storageManager.isCrashWithBasemap = true
        // reset the flag once the app has been running for a few seconds
        lifecycleScope.launch {
            delay(5000)
            storageManager.isCrashWithBasemap = false
        }

        val binding = MainBinding.inflate(layoutInflater)

        // Update the system bar insets on the view
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            binding.statusBarBackground?.setHeight(systemBarInsets.top)
            val navigationInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val hasNavigationBar = navigationInsets.bottom > 0 || navigationInsets.left > 0 || navigationInsets.right > 0
            binding.navbarScrim?.let { navbarScrim ->
                navbarScrim.applyWindowInsets(binding.root, windowInsets)
                navbarScrim.visibility = if (hasNavigationBar) View.VISIBLE else View.GONE
            }
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
            windowInsets
        }
        setContentView(binding.root)
        this.binding = binding

        // Skipped when recreating, because the fragment manager restores the map fragment and the
        // sheets by itself. Adding them again would duplicate them.
        if (savedInstanceState == null) {
            powerViewModel.setBatterySaver(this)

            supportFragmentManager.beginTransaction()
                .replace(R.id.map_container, MapFragment.newInstance(), MapFragment.TAG).commit()
            val bottomSheetFragment = HomeBottomSheetFragment.newInstance()
            bottomSheetFragment.show(supportFragmentManager, addToBackStack = false)

            // The recovery sheet for unfinished track data opens only when handleIncomingIntent
            // returns false, such as for no link, a POI link or a tour link, when temporary track
            // data is incomplete, and when no tracking service is running.
            if (!handleIncomingIntent(intent)
                && Tracker.hasIncompleteTrackData(TempDatabaseLocator.tempDatabasePath(this))
                && StatusHolder.getStatus().value != ServiceStatus.RUNNING
            ) {
                val trackingFragment = TrackingBottomSheetFragment.newInstance(true)
                trackingFragment.show(supportFragmentManager)
            }
        }

        val mainRoot = requireViewById<View>(R.id.main_root)
        // The loading dialog cannot be cancelled, so it stays up until the flow emits false. The
        // reference is cleared then so that a later true creates a fresh dialog.
        collectWhenStarted(intentViewModel.loading) { isLoading ->
            if (isLoading) {
                loadingDialog = AlertDialog.Builder(this@MainActivity)
                    .setTitle(R.string.loading_information)
                    .setCancelable(false)
                    .setView(R.layout.dialog_loading)
                    .show()
            } else {
                loadingDialog?.dismiss()
                loadingDialog = null
            }
        }

        intentViewModel.result.observe(this) { deeplinkResult ->
            handleActionResult(deeplinkResult)
        }

        //Map controls
        val mapControls = requireViewById<ViewGroup>(R.id.main_map_controls)
        // Caps the bottom padding at 70% of the root height. For example, a 2000 px root caps a
        // requested 1600 px at 1400 px. Before layout the root height is 0, so the padding becomes
        // 0.
        mapViewModel.mapControlsPadding.observe(this) { padding ->
            // the bottom padding is capped at 70% of the root height
            val maxPadding = (mainRoot.height * 0.7).toInt()
            mapControls.setPadding(
                mapControls.paddingLeft,
                mapControls.paddingTop,
                mapControls.paddingRight,
                padding.coerceAtMost(maxPadding)
            )
        }

        val layerButton = requireViewById<View>(R.id.main_button_layer)
        // When the layer onboarding flag is not set, the introduction screen is started and the
        // layers sheet is also shown, so both are opened by the same tap.
        layerButton.setOnClickListener {
            if (!storageManager.isMapLayerDataOnboardingFinished) {
                startActivity(HelpAndContactActivity.createIntent(this, HelpAndContactScreens.MAP_INTRODUCTION, true))
            }
            val bottomSheetFragment = LayersBottomSheetFragment.newInstance()
            bottomSheetFragment.show(supportFragmentManager, replaceExisting = true)
        }

        homeViewModel.showLayerButton.observe(this) { show ->
            if (show) {
                layerButton.animateShow(translationYby = resources.getDimension(R.dimen.button_transition_translation))
            } else {
                layerButton.animateVisibility(translationYby = resources.getDimension(R.dimen.button_transition_translation))
            }
        }

        //Zeitreise
        val zeitreiseTimeSelectorLayout = requireViewById<View>(R.id.main_zeitreise_time_selector_layout)
        val zeitreiseTimeSelector = requireViewById<ZeitreiseTimeSelector>(R.id.main_zeitreise_time_selector)
        val zeitreisePlayButton = requireViewById<ImageView>(R.id.main_zeitreise_playbutton)
        zeitreiseTimeSelector.setPlayButton(zeitreisePlayButton)

        // Each index change of the time selector is forwarded to the map overlay through a queued
        // map event.
        zeitreiseTimeSelector.setOnTimeIndexChangeListener { index ->
            mapViewModel.triggerMapEvent {
                overlayHandler.setTimestampIndex(index)
            }
        }

        //AR
        val arButtonGroup = requireViewById<View>(R.id.main_ar_button_group)
        val arButton = requireViewById<View>(R.id.main_button_ar)
        val map3dButton = requireViewById<View>(R.id.main_button_3d_map)

        // A change in AR availability re-runs the animator with the current visibility of the
        // controls, so the AR button group's predicate is checked again.
        arViewModel.arAvailable.observe(this) {
            uiAnimationController.animate(mapViewModel.controlsVisible.value == true)
        }

        arButton.setOnClickListener {
            openArMode()
        }
        map3dButton.setOnClickListener {
            openArOrMap3d()
        }

        // Every fix updates the cached coordinate and altitude before the accuracy check, so the
        // openArMode call triggered here finds both values set and launches straight away.
        gpsViewModel.location.observe(this) {
            if (it != null) {
                lastCoordinate =
                    Lv95Coordinate.fromLegacy(CoordinateSystemHelper.wgs84ToLv95(Wgs84Coordinate(it.latitude, it.longitude)))
                lastAltitude = it.altitude

                if (waitingForAccuracy && (!it.hasAccuracy() || it.accuracy < 40)) {
                    waitingForAccuracy = false
                    accuracyDialog?.dismiss()
                    openArMode()
                }
            }
        }

        //GPS button
        val gpsButton = requireViewById<View>(R.id.main_button_gps)
        // Toggling the GPS mode also records that the button was clicked, which is kept in
        // mainViewModel.
        gpsButton.setOnClickListener {
            gpsViewModel.toggleGps()
            mainViewModel.setGpsButtonClicked(true)
        }

        // Each GPS state maps to its own icon, and every event from the resolution, disabled and
        // permission streams is turned into a system dialog or request.
        gpsViewModel.state.observe(this) { state ->
            updateGpsButtonIcon(state)
        }
        gpsViewModel.resolution.observe(this) { resolution ->
            startResolution(resolution)
        }
        gpsViewModel.disabled.observe(this) {
            showLocationDisabledDialog()
        }
        gpsViewModel.permission.observe(this) {
            // Only a true value asks for fine location permission. The result comes back through
            // onRequestPermissionsResult under the switch request code.
            if (it) {
                requestLocationPermission(REQUEST_GPS_PERMISSION_FOR_SWITCH)
            }
        }

        //Compass
        val compassButton = requireViewById<View>(R.id.main_button_compass)
        // The heading is reset to 0 on creation, so the compass starts hidden until the map is
        // rotated.
        mapViewModel.setHeading(0F)
        mapViewModel.heading.observe(this) { heading ->
            compassButton.rotation = heading
            // The compass is hidden when the heading is within 0.01 degrees of a multiple of 360,
            // or when the controls are not exactly visible. For example, a heading of 360.005
            // gives 0.005 and hides it.
            if (-0.01f <= (heading % 360) && (heading % 360) <= 0.01f || mapViewModel.controlsVisible.value != true) {
                compassButton.animateVisibility()
            }
            else compassButton.animateShow()
        }

        compassButton.setOnClickListener {
            mapViewModel.triggerMapEvent {
                restoreCamera()
            }
        }

        //Attribution
        val attributionView = requireViewById<TextView>(R.id.main_attribution_button)
        // Attribution opens only for layers in VECTOR_LAYERS. For other layers the tap does
        // nothing, and the observer below also hides the button for them.
        attributionView.setOnClickListener {
            val layer = mapViewModel.getSelectedBackgroundLayer()
            if (MapAttributionFragment.VECTOR_LAYERS.contains(layer)) {
                val attributionSheet = MapAttributionFragment.newInstance(layer)
                attributionSheet.show(supportFragmentManager, showAbove = true)
            }
        }

        //Only show attribution button for vector layers
        mapViewModel.selectedLayer.observe(this) { layer ->
            attributionView.visibility = if (MapAttributionFragment.VECTOR_LAYERS.contains(layer)) {
                View.VISIBLE
            } else {
                View.GONE
            }

            //Only show the player when using Zeitreise
            val isZeitreise = layer == BackgroundMapLayer.ZEITREISE || layer == BackgroundMapLayer.ZEITREISE_LUFTBILDER
            zeitreiseTimeSelectorLayout.visibility = if (isZeitreise) View.VISIBLE else View.GONE

            //Init time selector or update years on layer change
            if (layer == BackgroundMapLayer.ZEITREISE_LUFTBILDER) {
                zeitreiseTimeSelector.setRange(
                        ZeitreiseLuftbilderConfig.START_YEAR,
                        SwisstopoConfigFactory.zeitreiseLuftbilderDynamicEndYear(),
                        ZeitreiseLuftbilderConfig.SELECTED_YEAR
                )
            } else{
                zeitreiseTimeSelector.setRange(
                        ZeitreiseConfig.START_YEAR,
                        ZeitreiseConfig.END_YEAR,
                        ZeitreiseConfig.SELECTED_YEAR
                )
            }

            // After the range changes, the current index of the selector is pushed to the overlay
            // again so the map matches the year shown.
            mapViewModel.triggerMapEvent {
                overlayHandler.setTimestampIndex(zeitreiseTimeSelector.timeIndex)
            }
        }

        val mapInfoBanner = requireViewById<View>(R.id.info_banner)
        // Each info banner event shows the banner and schedules it to hide five seconds later.
        mapViewModel.infoBanner.observe(this) { showInfoBanner(mapInfoBanner, it) }
        // The first server message not dismissed shows in the banner; a tap opens it in full.
        val languageKey = getString(R.string.language_key)
        // A null first message blanks both texts, and hides the banner without animation. The
        // click listener is replaced on every emission, so a tap always opens the message that is
        // currently shown.
        collectWhenStarted(configViewModel.configFlow) { messages ->
            val message = messages.firstOrNull()
            mapInfoBanner.requireViewById<TextView>(R.id.home_main_message_title).text = message?.title?.getLocalizedText(languageKey)
            mapInfoBanner.requireViewById<TextView>(R.id.home_main_message_text).text = message?.content?.getLocalizedText(languageKey)
            mapInfoBanner.setOnClickListener { message?.let { MessageBottomSheet.newInstance(it).show(supportFragmentManager, replaceExisting = true, showAbove = true) } }
            if (message != null) mapInfoBanner.animateShow() else mapInfoBanner.visibility = View.GONE
        }

        layerTimestamps = requireViewById(R.id.layer_timestamps)
        // Hosts the timestamp pill in Compose inside the view layout. Its reload action is
        // delegated to layerTimestampsViewModel.
        layerTimestamps.setContent {
            SwisstopoTheme {
                AviationTimestampPill(
                    viewState = layerTimestampsViewModel.pillViewState.collectAsState(),
                    onReloadClicked = layerTimestampsViewModel::reloadLayers,
                )
            }
        }

        //Tracking
        trackingPill = requireViewById(R.id.main_tracking_pill)
        trackingPillTimer = requireViewById(R.id.main_tracking_chronometer)

        // When the pill is not hidden, it is shown only while the binder reports a non-null,
        // non-IDLE state. With no binder the state is null and the pill stays hidden.
        mainViewModel.trackingPillHidden.observe(this) { hidden ->
            if (!hidden) {
                //show pill while tracking is not idle
                val trackingState = trackingBinder?.getStateLiveData()?.value
                applyTrackingPill(
                    trackingState != null && trackingState != TrackingState.IDLE && !hidden,
                    trackingState == TrackingState.PAUSED
                )
            } else {
                //hide pill
                applyTrackingPill(false)
            }
        }

        // Binds when tracking becomes active. For any other value it runs stopTracking, which does
        // something only while the service is running.
        mainViewModel.trackingActive.observe(this) { active ->
            if (active) {
                //if not yet, start tracking service
                bindTrackingService()
            } else {
                stopTracking()
            }
        }

        // The sheet is looked up only when the bound delegate is a TrackerDelegate. With no binder
        // or another delegate, none of the three branches matches and the tap does nothing.
        trackingPill.setOnClickListener {
            // on click, expand the tracking bottom sheet if visible, close it if present, open it otherwise

            val bottomSheetFragment =
                    if (trackingBinder?.delegate is TrackerDelegate)
                        supportFragmentManager.findFragmentByTag(TrackingBottomSheetFragment::class.java.canonicalName)
                    else
                        null

            // The cases are checked in order: a visible sheet is expanded, a sheet that exists but
            // is not visible is popped from the back stack, and otherwise a new sheet is shown.
            when {
                (bottomSheetFragment != null && bottomSheetFragment.isVisible) -> {
                    // sheet already open and visible -> open to maximum height
                    (bottomSheetFragment as BottomSheetFragment).applyState(BottomSheetBehavior.STATE_EXPANDED)
                }
                (bottomSheetFragment != null && trackingBinder?.delegate is TrackerDelegate) -> {
                    // sheet is present, but not visible -> remove sheet
                    supportFragmentManager.popBackStack(
                            TrackingBottomSheetFragment::class.java.canonicalName,
                            0
                    )
                }
                (trackingBinder?.delegate is TrackerDelegate) -> {
                    // sheet not yet open and tracking available -> open sheet
                    val fragment = TrackingBottomSheetFragment.newInstance()
                    fragment.show(supportFragmentManager)
                }
            }
        }

        val scaleView = requireViewById<ScaleView>(R.id.main_scale_view)
        // Draw flags and units are read from the settings on every scale update, so a settings
        // change shows up at the next scale emission.
        mapViewModel.scaleInfo.observe(this) { scaleInfo ->
            scaleView.setDrawFlags(settingsViewModel.getScaleSystem(), settingsViewModel.getScaleStyle())
            scaleView.setScaleInfo(scaleInfo, settingsViewModel.getScaleUnit())
        }

        //Bottom sheet
        val bottomSheetContainer = requireViewById<View>(R.id.bottom_sheet_fragment_container)
        val timeSelectorWrapper = requireViewById<View>(R.id.main_zeitreise_time_selector_layout_wrapper)

        // Each entry pairs a view with a slide direction and a lambda that reads current state
        // when it is invoked. The AR group, compass, tracking pill, layer button and attribution
        // therefore only return when their own condition holds.
        val handle = UiAnimDef(arButtonGroup, AnimDirection.RIGHT) { arViewModel.arAvailable.value == true }
        val gps = UiAnimDef(gpsButton, AnimDirection.RIGHT) { true }
        //compass is hidden as long as not rotated
        val compass = UiAnimDef(compassButton, AnimDirection.RIGHT) { (mapViewModel.heading.value ?: 0F) != 0F }

        val tracking = UiAnimDef(trackingPill, AnimDirection.LEFT) {
            val trackingState = trackingBinder?.getStateLiveData()?.value
            mainViewModel.trackingPillHidden.value == false && trackingState != null && trackingState != TrackingState.IDLE
        }
        // The cast fails if showLayerButton has no value when this lambda runs.
        val layerButtonEntry = UiAnimDef(layerButton, AnimDirection.BOTTOM) { homeViewModel.showLayerButton.value as Boolean }
        val attribution = UiAnimDef(attributionView, AnimDirection.BOTTOM) { MapAttributionFragment.VECTOR_LAYERS.contains(mapViewModel.getSelectedBackgroundLayer()) }
        val scale = UiAnimDef(scaleView, AnimDirection.BOTTOM) { true }
        val bottomSheet = UiAnimDef(bottomSheetContainer, AnimDirection.BOTTOM) { true }
        val timeSelector = UiAnimDef(timeSelectorWrapper, AnimDirection.BOTTOM) { true }
        val timestamps = UiAnimDef(layerTimestamps, AnimDirection.LEFT) { true }

        val animationEntries = listOf(
                handle,
                gps,
                compass,
                tracking,
                layerButtonEntry,
                attribution,
                scale,
                bottomSheet,
                timeSelector,
                timestamps,
        )
        uiAnimationController = UiAnimator(animationEntries)

        mapViewModel.controlsVisible.observe(this) { visible ->
            uiAnimationController.animate(visible)
        }

        setupBatterySaverReaction()

        connectivityLiveData = NetworkLiveData(this)

        //Error pages
        fatalErrorView = requireViewById(R.id.main_network_error)
        noConnectionView = requireViewById(R.id.main_error_no_connection)
        fatalErrorView.visibility = View.GONE
        noConnectionView.visibility = View.GONE

        // Both sources feed resolveErrorState with the latest value of the other source, so
        // whichever emits last decides the merged state.
        appErrorLiveData.addSource(errorViewModel.appErrorState) { state ->
            appErrorLiveData.value = resolveErrorState(state, connectivityLiveData.value)
        }

        appErrorLiveData.addSource(connectivityLiveData) { hasInternet ->
            appErrorLiveData.value = resolveErrorState(errorViewModel.appErrorState.value, hasInternet)
        }

        // Each error type shows exactly one of the two error views, or none. OK also pops any open
        // error bottom sheet.
        appErrorLiveData.observe(this) { state ->
            when (state.type) {
                AppErrorStateType.OK -> hideErrorViews()
                AppErrorStateType.NETWORK_ERROR -> showNoConnectionError(state)
                AppErrorStateType.FATAL_ERROR -> showFatalError(state)
            }
        }

        // Called last, after every observer on mapViewModel has been registered.
        mapViewModel.initialize()
    }

    /**
     * Runs on every return to the foreground. It refreshes the power mode and the timestamp data,
     * and attaches the AR view model to this lifecycle.
     */
    override fun onStart() {
        super.onStart()
        settingsViewModel.refreshPowerMode()
        arViewModel.observe(this, lifecycleScope)

        layerTimestampsViewModel.refreshRestricted()

        layerTimestampsViewModel.updateTimestamps()
    }

    /**
     * Clears the startup flag even when the activity is destroyed within the first five seconds,
     * before the delayed reset runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        storageManager.isCrashWithBasemap = false
    }

    /**
     * The new intent is handled first and then stored with setIntent, so later calls to
     * getIntent() see the latest link.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIncomingIntent(intent)
        setIntent(intent)
    }

    /**
     * Pausing releases the service binding and one overlay reference. onResume binds again if the
     * service is still running.
     */
    override fun onPause() {
        super.onPause()
        stopTracking()
    }

    override fun onResume() {
        super.onResume()
        if (isTrackingActive) {
            bindTrackingService()
        }
    }

    override fun onAlphaChanged(alpha: Float) {
        binding.statusBarBackground?.alpha = alpha
    }

    /**
     * Only the share-link connection error triggers a retry, using the stored id, fallback
     * location and language. The stored result is cleared even if it was already null.
     */
    override fun onActionClicked(dialog: DialogFragment, userFacingError: UserFacingError) {
        if (userFacingError == UserFacingError.ShareLinkImportConnectionError) {
            pendingErrorResult?.let {
                intentViewModel.processPoiDeeplink(it.id, it.fallbackLocation, it.languageKey)
            }
            pendingErrorResult = null
        }
    }

    fun bindTrackingService() {
        BaseTrackingService.bindTrackingService(this, trackingServiceConnection)
    }

    /**
     * Returns true for an imported file or tour and for links DeepLink.parse does not recognise.
     * It returns false when there is no data URI, when the file type is unknown, and for POI,
     * partner tour and tour URL links, even though those still open sheets.
     */
    fun handleIncomingIntent(intent: Intent?): Boolean {
        val intentUri = intent?.data ?: return false
        when (val deepLink = DeepLink.parse(resources, intentUri)) {
            is DeepLink.Poi -> {
                AnalyticsManager.trackEvent(AnalyticsEvent.PoiShareLinkOpened)
                val poiId = deepLink.id
                // With an id, the lookup runs asynchronously and its result arrives through
                // intentViewModel.result. Without one, a location sheet opens straight away at the
                // link's coordinate.
                if (poiId != null) {
                    val lang = getString(R.string.language_key)
                    intentViewModel.processPoiDeeplink(poiId, deepLink.location, lang)
                } else {
                    val bottomSheetFragment =
                        LocationDetailBottomSheetFragment.newInstanceForCoordinate(deepLink.location, 10, true, true, false)
                    bottomSheetFragment.show(supportFragmentManager, replaceExisting = true)
                }
            }

            is DeepLink.TourPartner -> {
                val tourFragment = TourDetailBottomSheetFragment.newInstanceFromFile(
                        deepLink.key,
                        deepLink.id
                )
                tourFragment.show(supportFragmentManager)
            }

            is DeepLink.Other -> {
                // A file is opened as a tour detail when TourDatabase recognises tour content in
                // it. Otherwise it goes to the favourites import, keyed by the detected file type.
                val importData = FileTypeDetector.readImportData(intentUri, contentResolver)
                val fileType = importData.fileType ?: return false
                if (TourDatabase.containsTour(importData.data, fileType.key)) {
                    val tourFragment = TourDetailBottomSheetFragment.newInstanceFromUri(intentUri)
                    tourFragment.show(supportFragmentManager)
                    return true
                }
                val fragment = FavoriteListBottomSheetFragment.importLauncher(intentUri, fileType)
                fragment.show(supportFragmentManager)
                return true
            }

            is DeepLink.TourUrl -> {
                val tourFragment = TourDetailBottomSheetFragment.newInstanceFromDownloadUrl(deepLink.url)
                tourFragment.show(supportFragmentManager)
            }

            null -> {
                // unknown link -> ignore
                return true
            }
        }
        return false
    }

    /**
     * Updates the tracking pill
     */
    fun applyTrackingPill(active: Boolean, paused: Boolean = true, trackerSummary: TrackerSummary? = null) {
        if (active && trackingBinder?.delegate is TrackerDelegate) {
            if (mapViewModel.controlsVisible.value == true) {
                trackingPill.animateShow(translationXby = -resources.getDimension(R.dimen.button_transition_translation))
            }

            // An explicit summary wins; otherwise the delegate's last summary is used. Without any
            // summary the base is the current time, so the timer starts at zero.
            val summary =
                    trackerSummary ?: trackingBinder?.delegate?.let { (it as TrackerDelegate).summaryLiveData.value }

            val timerBase = when (summary != null) {
                true -> {
                    val currentTimeMillis = System.currentTimeMillis()
                    // The elapsed time is the recorded moving seconds, plus the time since the
                    // summary's timestamp when not paused. For example, 600 moving seconds and a
                    // summary 30 s old give 630000 ms, so the chronometer shows 10:30.
                    val durationMillis = when (paused) {
                        true -> 0L
                        false -> currentTimeMillis - summary.timestamp
                    } + (1000L * summary.movingSeconds)
                    val startMillis = SystemClock.elapsedRealtime() - durationMillis
                    startMillis
                }
                false -> SystemClock.elapsedRealtime()
            }

            // While the timer runs, the base is only ever moved earlier. This way a late or stale
            // summary cannot make the displayed duration jump back.
            if (!timerRunning || trackingPillTimer.base > timerBase) trackingPillTimer.base = timerBase
            if (!paused && !timerRunning) {
                trackingPillTimer.start()
                timerRunning = true
            } else if (paused && timerRunning) {
                trackingPillTimer.stop()
                timerRunning = false
            }
        } else {
            trackingPill.animateVisibility(
                    translationXby = -resources.getDimension(R.dimen.button_transition_translation)
            )
            trackingPillTimer.stop()
            timerRunning = false
        }
    }

    /**
     * Does nothing unless the service is running. Unbinding is wrapped in a try block because this
     * can be reached without a matching bind, for example on pause before any connection. In that
     * case unbindService throws IllegalArgumentException.
     */
    private fun stopTracking() {
        if (isTrackingActive) {
            // This is the counterpart to the increment in onTrackingStateChanged. The overlay is
            // removed only when the last holder releases it; the recording itself goes on in the
            // service.
            if (mainViewModel.trackerOverlayCount.decrementAndGet() == 0) {
                mapViewModel.triggerMapEvent {
                    overlayHandler.removeTrackerOverlay()
                }
            }
            try {
                unbindService(trackingServiceConnection)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun setupBatterySaverReaction() {
        // Offers low power mode when the system battery saver turns on and the app is not already
        // in LOW. It offers a return to NORMAL when the saver turns off while the app is in LOW.
        // Each prompt is shown until one of its two buttons sets its flag.
        collectWhenStarted(settingsViewModel.powerSaveModeFlow) { batterySaverActive ->
            val powerMode = settingsViewModel.powerModeFlow.value
            if (batterySaverActive && powerMode != PowerMode.LOW) {
                if (!storageManager.isPowerModeActivateDialogShown()) {
                    AlertDialog.Builder(this@MainActivity)
                        .setTitle(R.string.low_power_mode_alert_title)
                        .setMessage(R.string.low_power_mode_alert_text)
                        .setPositiveButton(R.string.low_power_mode_enable_button_label) { _, _ ->
                            settingsViewModel.setPowerMode(PowerMode.LOW)
                            storageManager.setPowerModeActivateDialogShown(true)
                        }
                        .setNegativeButton(R.string.low_power_mode_cancel_button_label) { _, _ ->
                            storageManager.setPowerModeActivateDialogShown(true)
                        }
                        .show()
                }
            } else if (!batterySaverActive && powerMode == PowerMode.LOW) {
                if (!storageManager.isPowerModeDeactivateDialogShown()) {
                    AlertDialog.Builder(this@MainActivity)
                        .setTitle(R.string.low_power_mode_disable_alert_title)
                        .setMessage(R.string.low_power_mode_disable_alert_text)
                        .setPositiveButton(R.string.low_power_mode_disable_button_label) { _, _ ->
                            settingsViewModel.setPowerMode(PowerMode.NORMAL)
                            storageManager.setPowerModeDeactivateDialogShown(true)
                        }
                        .setNegativeButton(R.string.low_power_mode_cancel_button_label) { _, _ ->
                            storageManager.setPowerModeDeactivateDialogShown(true)
                        }
                        .show()
                }
            }
        }
    }

    /**
     * Shows the info banner and hides it again after five seconds
     */
    private fun showInfoBanner(view: View, layer: BackgroundMapLayer) {
        // The hide is posted on the view itself with a 5000 ms delay. A new banner event during
        // that time posts another hide without cancelling the pending one.
        view.animateShow()
        view.postDelayed({
                             hideInfoBanner(view)
                         }, 5000)
    }

    private fun hideInfoBanner(view: View){
        view.animateVisibility()
    }

    fun showLocationDisabledDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.location_disabled_title)
            .setMessage(R.string.location_disabled_text)
            .setCancelable(true)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton(R.string.settings_button) { dialog, _ ->
                val locationSettingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // Some devices have no activity for the location settings intent. The failure is
                // logged and the dialog still closes.
                try {
                    startActivity(locationSettingsIntent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(MainActivity::class.java.canonicalName, e.message, e)
                }
                dialog.dismiss()
            }
            .show()
    }

    fun requestLocationPermission(resultCode: Int) {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), resultCode)
    }

    fun startResolution(resolutionIntent: PendingIntent) {
        try {
            // Opens the system resolution flow for location settings. Its outcome is handled in
            // onActivityResult under REQUEST_GPS_RESOLUTION.
            startIntentSenderForResult(
                    resolutionIntent.intentSender,
                    REQUEST_GPS_RESOLUTION,
                    null,
                    0,
                    0,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * Looks the button up again on each call instead of holding a reference, and covers the three
     * GpsState values.
     */
    fun updateGpsButtonIcon(state: GpsViewModel.GpsState) {
        val gpsButton = requireViewById<ImageView>(R.id.main_button_gps)
        when (state) {
            GpsViewModel.GpsState.PASSIVE -> gpsButton.setImageResource(R.drawable.ic_my_location_passive)
            GpsViewModel.GpsState.FOLLOW -> gpsButton.setImageResource(R.drawable.ic_my_location_active)
            GpsViewModel.GpsState.FOLLOW_AND_COMPASS -> gpsButton.setImageResource(R.drawable.ic_explore)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The onboarding screen returns the mode that was chosen. The matching entry point is
        // called again so the flow continues. A missing or unknown mode does nothing.
        if (requestCode == REQUEST_AR_ONBOARDING && resultCode == RESULT_OK && data != null) {
            val mode = data.getSerializableExtra("RESULT_AR_MODE") as? ArMode
            when (mode) {
                ArMode.AR -> openArMode()
                ArMode.MAP_3D -> openArOrMap3d()
                else -> {
                    /* Do nothing on null */
                }
            }
            return
        }
        // Records whether the user accepted the location resolution, and switches GPS to FOLLOW
        // whatever the answer was.
        if (requestCode == REQUEST_GPS_RESOLUTION) {
            val enabled = resultCode == RESULT_OK
            storageManager.setUsesLocationServices(enabled)
            gpsViewModel.setGpsMode(GpsMode.FOLLOW)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Both location request codes share the same handling. Only the AR code also reopens
            // AR after permission is granted.
            REQUEST_GPS_PERMISSION_FOR_SWITCH, REQUEST_GPS_PERMISSION_FOR_AR -> {
                when (PermissionsHelper.locationState(this)) {
                    PermissionResult.NONE -> {
                        // No rationale is shown here either the first time or after the user chose
                        // not to be asked again. In that case a dialog offers to request the
                        // permission through PermissionsHelper, and GPS is marked as denied either
                        // way.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            AlertDialog.Builder(this)
                                .setTitle(R.string.onboarding_location_permission_title)
                                .setMessage(R.string.onboarding_location_permission_description)
                                .setPositiveButton(getString(R.string.onboarding_location_permission_allow_button)) { dialogInterface, _ ->
                                    PermissionsHelper.requestLocation(this@MainActivity)
                                    dialogInterface.dismiss()
                                }
                                .show()
                        }
                        gpsViewModel.gpsDenied()
                    }

                    PermissionResult.FOREGROUND -> {
                        gpsViewModel.gpsGranted()
                        if (requestCode == REQUEST_GPS_PERMISSION_FOR_AR) {
                            openArMode()
                        }
                    }
                }
            }
            // Once the camera is granted, the same entry point that asked for it is called again.
            // If it was denied and no rationale is shown, the dialog leads to the app's settings
            // instead.
            REQUEST_CAMERA_PERMISSION_FROM_AR_MODE, REQUEST_CAMERA_PERMISSION_FROM_3D_MODE -> {
                if (CameraPermissionHelper.hasPermission(this)) {
                    when (requestCode) {
                        REQUEST_CAMERA_PERMISSION_FROM_AR_MODE -> openArMode()
                        REQUEST_CAMERA_PERMISSION_FROM_3D_MODE -> openArOrMap3d()
                    }
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.camera_permission_alert_title)
                        .setMessage(R.string.camera_permission_alert_message)
                        .setPositiveButton(getString(R.string.onboarding_location_permission_allow_button)) { dialogInterface, _ ->
                            CameraPermissionHelper.openSettings(this@MainActivity)
                            dialogInterface.dismiss()
                        }
                        .show()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Each error view gets a click listener tied to the current state, so the sheet it opens shows
     * the latest details. The other view is hidden so only one error shows at a time.
     */
    private fun showFatalError(appErrorState: AppErrorState) {
        fatalErrorView.visibility = View.VISIBLE
        noConnectionView.visibility = View.GONE
        fatalErrorView.setOnClickListener {
            onFatalErrorClicked(appErrorState)
        }
    }

    fun showNoConnectionError(appErrorState: AppErrorState) {
        fatalErrorView.visibility = View.GONE
        noConnectionView.visibility = View.VISIBLE
        noConnectionView.setOnClickListener {
            onNoConnectionClicked(appErrorState)
        }
    }

    fun hideErrorViews() {
        fatalErrorView.visibility = View.GONE
        noConnectionView.visibility = View.GONE

        // Pops the back stack once for each fragment tagged as an error sheet, which closes any
        // error bottom sheet still open when the state returns to OK.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment.tag == ErrorBottomSheetFragment.tag) {
                supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * The second argument is false for the fatal error and true for the connection error. This is
     * the only difference between these two sheets.
     */
    private fun onFatalErrorClicked(appErrorState: AppErrorState) {
        val bottomSheetFragment = ErrorBottomSheetFragment.newInstance(appErrorState, false)
        bottomSheetFragment.show(supportFragmentManager, replaceExisting = true)
    }

    private fun onNoConnectionClicked(appErrorState: AppErrorState) {
        val bottomSheetFragment = ErrorBottomSheetFragment.newInstance(appErrorState, true)
        bottomSheetFragment.show(supportFragmentManager, replaceExisting = true)
    }

    /**
     * Any known connectivity also switches the map overlays on or off. No internet always gives
     * NETWORK_ERROR. Internet together with a known state returns that state. Every other case,
     * including unknown connectivity, gives OK.
     */
    fun resolveErrorState(appErrorState: AppErrorState?, hasInternet: Boolean?): AppErrorState {
        hasInternet?.let {
            mapViewModel.triggerMapEvent {
                setOverlayEnabled(it)
            }
            if (!it) {
                return AppErrorState(AppErrorStateType.NETWORK_ERROR, ArrayList(), ArrayList())
            }
        }
        return if (hasInternet == true && appErrorState != null) {
            appErrorState
        } else {
            AppErrorState(AppErrorStateType.OK, ArrayList(), ArrayList())
        }
    }

    /**
     * Handles the given deeplink result by showing the corresponding sheet or dialog.
     *
     * @param deeplinkResult The result to handle.
     */
    private fun handleActionResult(deeplinkResult: IntentViewModel.DeeplinkResult) {
        // Each deep link result opens one sheet, replacing the current one. A network error
        // instead stores the result and shows a retry dialog that reports back to this activity.
        when (deeplinkResult) {
            is IntentViewModel.DeeplinkResult.PoiResult -> {
                // Clears the map selection before showing the POI sheet, so the sheet is the only
                // thing selected.
                mapViewModel.clearMapSelection()
                val sheet = deeplinkResult.poi.toSearchItem(deeplinkResult.fallbackName, deeplinkResult.searchId)
                sheet.show(supportFragmentManager, replaceExisting = true)
            }
            is IntentViewModel.DeeplinkResult.LocationResult -> {
                val sheet = LocationDetailBottomSheetFragment.newInstance(
                    deeplinkResult.location,
                    fallbackName = deeplinkResult.fallbackName,
                    searchId = deeplinkResult.searchId
                )
                sheet.show(supportFragmentManager, replaceExisting = true)
            }
            is IntentViewModel.DeeplinkResult.Fallback -> {
                val bottomSheetFragment =
                    LocationDetailBottomSheetFragment.newInstanceForCoordinate(deeplinkResult.location, 10, true, true, false)
                bottomSheetFragment.show(supportFragmentManager, replaceExisting = true)
            }
            is IntentViewModel.DeeplinkResult.NetworkError -> {
                pendingErrorResult = deeplinkResult
                val errorDialog = ErrorDialogFragment.newInstance(UserFacingError.ShareLinkImportConnectionError)
                errorDialog.setListener(this)
                errorDialog.show(supportFragmentManager, ErrorDialogFragment.getTagName())
            }
        }
    }

    /**
     * After onboarding, computes a camera position above and behind the current map centre, tilted
     * at 45 degrees. Support, install and camera permission are then checked in that order before
     * the 3D view starts.
     */
    fun openArOrMap3d() {
        if (!storageManager.isArOnboardingFinished(ArMode.MAP_3D)) {
            val intent = ArOnboardingActivity.createIntent(this, ArMode.MAP_3D)
            startActivityForResult(intent, REQUEST_AR_ONBOARDING)
        } else {
            mapViewModel.triggerMapEvent {
                val position = getMapPositionAndZoom()
                val compassDegree = mapViewModel.heading.value?.toDouble() ?: 0.0
                val angle = Math.PI / 4

                // The azimuth points opposite the compass heading. A heading of 0 gives 180
                // degrees, which is π, so x equals the full horizontal distance and y is about 0.
                // The hover point is then moved back along the second LV95 coordinate.
                val azimuth = (180.0 + compassDegree) % 360.0 * Math.PI / 180.0

                // The scale ratio is turned into a zoom level clamped to the range -10 to 4. For
                // example, a zoom of 62500 gives log2(1/16) = -4, so the height is (6/14)^4 ×
                // 100000 + 80, about 3454. At -10 the height is 80 and at 4 it is capped at 20000.
                val clampedZoom = min(4.0, max(-10.0, log2(position.zoom / SCALE_AT_ZOOM_LEVEL_0)))
                val height = min(((clampedZoom + 10.0) / 14.0).pow(4) * 100000.0 + 80.0, 20000.0)

                // With a 45-degree tilt, the vertical and horizontal offsets are both height ×
                // 0.7071. For example, a height of 3454 gives about 2442 for each.
                val actualDistance = cos(angle) * height
                val horizontalDist = sin(angle) * height
                val x = -cos(azimuth) * horizontalDist
                val y = sin(azimuth) * horizontalDist

                val arguments = ArActivity.Arguments(
                        arHover = Lv95Coordinate(position.epsg2056X - y, position.epsg2056Y - x),
                        arHoverHeight = actualDistance,
                        arHoverAngle = compassDegree,
                        arMode = ArMode.MAP_3D,
                        mapTopic = mapViewModel.getSelectedMapTopic(),
                )

                ArCoreSupport.checkSupport(this@MainActivity, { installRequired ->
                    if (installRequired) {
                        ArCoreSupport.requestInstall(this@MainActivity) {
                            ArCoreSupport.install(this@MainActivity)
                        }
                    } else if (!CameraPermissionHelper.hasPermission(this@MainActivity)) {
                        requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                REQUEST_CAMERA_PERMISSION_FROM_3D_MODE
                        )
                    } else {
                        startActivity(ArActivity.getIntent(this@MainActivity, arguments))
                    }
                })
            }
        }
    }

    /**
     * Checks each prerequisite in order: onboarding, AR support or install, camera permission,
     * location permission, then a cached fix. Each failing step returns through a result callback
     * that calls this method again.
     */
    fun openArMode() {
        if (!storageManager.isArOnboardingFinished(ArMode.AR)) {
            val intent = ArOnboardingActivity.createIntent(this, ArMode.AR)
            startActivityForResult(intent, REQUEST_AR_ONBOARDING)
        } else {
            ArCoreSupport.checkSupport(this, { installRequired ->
                if (installRequired) {
                    ArCoreSupport.requestInstall(this@MainActivity) {
                        ArCoreSupport.install(this@MainActivity)
                    }
                } else if (!CameraPermissionHelper.hasPermission(this)) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION_FROM_AR_MODE)
                } else if (!gpsViewModel.hasLocationPermission()) {
                    requestLocationPermission(REQUEST_GPS_PERMISSION_FOR_AR)
                } else {
                    val coordinate = lastCoordinate
                    val altitude = lastAltitude
                    // Without a fix, waitingForAccuracy is set and a dialog is shown. The location
                    // observer then dismisses it and calls this method once a usable fix arrives.
                    if (coordinate != null && altitude != null) {
                        // Passes the id of the open tour detail, if any, so the AR screen can use
                        // that tour.
                        val tourDatabaseId = tourViewModel.tourDetail.value?.id
                        val args = ArActivity.Arguments(coordinate, altitude, tourDatabaseId = tourDatabaseId)
                        startActivity(ArActivity.getIntent(this, args))
                    } else {
                        waitingForAccuracy = true
                        accuracyDialog = AlertDialog.Builder(this)
                            .setTitle(R.string.ar_bad_location_title)
                            .setMessage(R.string.ar_bad_location_message)
                            .setNegativeButton(R.string.cancel_button) { dialog, _ ->
                                dialog.dismiss()
                                waitingForAccuracy = false
                            }
                            .setOnCancelListener { waitingForAccuracy = false }
                            .setCancelable(true)
                            .setView(R.layout.dialog_loading)
                            .show()
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Each request code is distinct, so onActivityResult and onRequestPermissionsResult can
         * tell which flow to resume. Codes they do not recognise fall through to the superclass.
         */
        private const val REQUEST_GPS_RESOLUTION = 41
        private const val REQUEST_GPS_PERMISSION_FOR_SWITCH = 42
        private const val REQUEST_GPS_PERMISSION_FOR_AR = 43
        private const val REQUEST_AR_ONBOARDING = 44
        private const val REQUEST_CAMERA_PERMISSION_FROM_AR_MODE = 45
        private const val REQUEST_CAMERA_PERMISSION_FROM_3D_MODE = 46

        /** Map scale (denominator) at zoom level 0 of the 3D view; each zoom level doubles it. */
        private const val SCALE_AT_ZOOM_LEVEL_0 = 1_000_000.0
    }
}
