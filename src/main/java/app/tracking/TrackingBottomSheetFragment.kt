/*
 * A bottom sheet that records a tracked route: it starts and binds a foreground location service,
 * shows moving time, distance, ascent and descent, and switches its footer controls by tracking
 * state. Click handlers go through battery, location and notification checks to startTracking,
 * which starts the service, sets a request flag and binds. onServiceConnected consumes that flag
 * and the restart flag, starts the tracker, and attaches LiveData observers that drive the update*
 * methods. Besides startTracking, onStart binds when the shared status is RUNNING and onStop
 * unbinds. A counter in the activity view model decides when the map overlay is added and removed.
 */
package app.tracking

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Chronometer
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.tracker.TrackerSummary
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.ubique.geo.tracking.BaseTrackingService
import ch.ubique.geo.tracking.TrackingLocationService
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.errordialog.SheetViewModel
import app.mapui.TrackerIconCallbacks
import app.storage.AppPreferences
import app.extensions.hideKeyboard
import app.extensions.resetFocus
import app.util2.BatteryOptimizationHelper
import app.util2.BottomSheetSlideListener
import app.util2.NotificationHelper
import app.util2.UnitFormatter
import tours.TourDetailBottomSheetFragment
import tracker.ServiceStatus
import tracker.StatusHolder
import tracker.TrackerConfig
import tracker.TrackingState
import java.util.concurrent.atomic.AtomicBoolean

class TrackingBottomSheetFragment :
    BottomSheetFragment(R.layout.fragment_tracking_bottom_sheet) {

    /**
     * Returns the share of the sheet's height, top margin included, that content, footer and peek
     * height fill, or 1 when there is no view or peek height. Example: content 600 px, footer 100
     * px and peek 200 px give 900; with a 1400 px view and 100 px margin the ratio is 900 / 1500 =
     * 0.6. contentLayout and controlsLayout are set in bindViews, so a call before that throws.
     */
    override fun getMaxSlideRatio(): Float {
        // The maximum slide needs to include the footer view height
        val view = getView() ?: return 1F
        val peekHeight = getPeekHeightPx() ?: return 1F
        val contentHeight = contentLayout.height + controlsLayout.height + peekHeight
        val marginDp =
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val heightIncludingMargins = view.height + marginDp
        return contentHeight.toFloat() / heightIncludingMargins
    }

    override fun getBackgroundColorRes(): Int {
        return R.color.primary_4
    }

    override fun isMarginsPreserved(): Boolean = true

    /**
     * Adds the detail group's top offset and the footer height to the collapsed dimension, so the
     * collapsed sheet still shows the footer controls; null when the fragment has no context.
     */
    override fun getBasePeekHeight(): Int? {
        // The peek height needs to include the footer view height
        return context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)?.let { peekHeight ->
            peekHeight + detailLayout.top + controlsLayout.height
        }
    }

    override fun hasCloseButton(): Boolean {
        return true
    }

    override fun getDefaultSheetState(): Int = BottomSheetBehavior.STATE_EXPANDED

    /**
     * The stored ratio is handed back by getHalfExpandedRatio; it stays 0 until this is called.
     */
    override fun setSheetHeightRatio(ratio: Float) {
        defaultSheetStateHalfExpandedRatio = ratio
    }

    override fun getHalfExpandedRatio(): Float = defaultSheetStateHalfExpandedRatio

    private val viewModel: SheetViewModel by activityViewModels()

    /**
     * Set by startTracking and cleared with getAndSet in onServiceConnected, so one request starts
     * the tracker at most once even if the service is bound again.
     */
    private val startTrackingRequested = AtomicBoolean(false)
    /**
     * Filled from the fragment arguments and passed to the tracker's start call as its restart
     * flag; cleared when it is read.
     */
    private val restartTracking = AtomicBoolean(false)
    private lateinit var storageManager: AppPreferences
    private lateinit var detailLayout: ViewGroup
    private lateinit var contentLayout: ViewGroup
    private var loadingDialog: AlertDialog? = null
    /**
     * Assigned in onServiceConnected and cleared only in onServiceDisconnected; the pause, resume
     * and stop calls use safe calls, so they do nothing while it is null.
     */
    var trackingService: BaseTrackingService.ServiceBinder? = null

    /**
     * Tracks whether the chronometer was started, so start and stop are not repeated and
     * updateTimer knows whether to add the time passed since a summary.
     */
    private var isTimerRunning = false
    private var useMetricUnits = true

    private lateinit var trackingTimer: Chronometer
    private lateinit var controlsLayout: FrameLayout
    private lateinit var controlButton: ImageView
    private lateinit var loadingView: View
    private lateinit var footerStateIcon: ImageView
    private lateinit var footerStateLabel: TextView
    private lateinit var doneButton: Button
    private lateinit var trackingDistance: TextView
    private lateinit var trackingDistanceUnit: TextView
    private lateinit var trackingTypeIcon: ImageView
    private lateinit var trackingStatsDistance: TextView
    private lateinit var trackingStatsAscent: TextView
    private lateinit var trackingStatsDescent: TextView
    private lateinit var trackingNameLayout: ViewGroup
    private lateinit var trackingNameEditText: EditText
    private var defaultSheetStateHalfExpandedRatio: Float = 0F

    /**
     * Each binding wires observers for this view; the state observer drives timer, button, footer,
     * done button and the searching dialog in that order.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            (service as BaseTrackingService.ServiceBinder).apply {
                // Observers use viewLifecycleOwner, so each new view gets fresh observers from a
                // new binding; a binding again after a stop replaces those of the same view.
                getStateLiveData().removeObservers(viewLifecycleOwner)
                getStateLiveData().observe(viewLifecycleOwner) { trackingState ->
                    updateTimerState(trackingState)
                    updateControlButton(trackingState)
                    updateFooterState(trackingState)
                    updateDoneButton(trackingState)
                    updateDialog(trackingState)
                }

                // Both flags are read and cleared together so a later rebind from onStart does not
                // start the tracker again.
                val restart = restartTracking.getAndSet(false)
                val startTracking = startTrackingRequested.getAndSet(false)
                if (startTracking) {
                    start(
                        TrackerDelegate(context = requireContext()),
                        TrackerConfig(
                            // MainActivity by name (the launcher), so this sheet does not depend on it.
                            Intent().setClassName(requireContext(), "ch.admin.swisstopo.MainActivity"),
                            locationTimeoutMillis = 300000L,
                            minAccuracyMeters = 40F,
                        ),
                        restart
                    )
                }

                // The cast expects the binder's delegate to be a non-null TrackerDelegate,
                // otherwise it throws.
                val tracker = delegate as TrackerDelegate
                if (startTracking) {
                    // The name typed before starting becomes the recording title, only on the
                    // binding that starts the tracker, so a rebind does not overwrite it.
                    val editable = trackingNameEditText.text
                    if (!editable.isNullOrEmpty()) {
                        tracker.recordingTitle = editable.toString()
                    }
                }

                // overlay on map
                if (viewModel.pendingCount.getAndIncrement() == 0) {
                    // Runs only when the shared counter was 0 before this increment, so the
                    // overlay is added once; unbindTrackingService decrements it and removes the
                    // overlay when it reaches 0. Example: two bindings raise it to 2, and only the
                    // second unbind brings it back to 0.
                    drawerViewModel.triggerMapEvent {
                        tracker.setOverlayHandler(
                            overlayHandler.addTrackerOverlay(TrackerIconCallbacks(context = requireContext()))
                        )
                    }
                }

                with(tracker) {
                    // Old observers on this view are removed first so a rebind does not add a
                    // second set.
                    summaryLiveData.removeObservers(viewLifecycleOwner)
                    tourIdEvents.removeObservers(viewLifecycleOwner)
                    summaryLiveData.observe(viewLifecycleOwner) { trackerSummary ->
                        updateTimer(trackerSummary)
                        updateStats(trackerSummary)
                    }

                    // A finished recording's tour id hides this sheet and opens that tour's detail
                    // sheet.
                    tourIdEvents.observe(viewLifecycleOwner) { tourId ->
                        hideSheet()
                        TourDetailBottomSheetFragment.newInstance(tourId)
                            .show(parentFragmentManager)
                    }

                    // Shows a stored title when the sheet is reopened; the text watcher fires here
                    // before trackingService is assigned below, so it does not write back through
                    // this binding.
                    recordingTitle?.takeIf { title -> title.isNotEmpty() }?.let { title ->
                        trackingNameEditText.setText(title)
                    }
                }

                // Set to true while bound; stopTracking and the save dialog set it back to false.
                viewModel.collapsedState.setValue(true)
                trackingService = this
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            trackingService = null
        }
    }

    /**
     * The result is ignored: tracking starts whether notification permission was granted or
     * denied.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
            startTracking()
            showLoading()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here because onViewCreated needs the metric setting from it.
        storageManager = AppPreferences.getInstance(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setVisible(true)
        useMetricUnits = storageManager.isMetricMode

        // The flag is removed from the arguments once read, so a recreated view does not start
        // again; the local is null when there are no arguments.
        val restartTracking = arguments?.let { bundle ->
            bundle.getBoolean(ARG_RESTART_TRACKING, false).also {
                arguments?.remove(ARG_RESTART_TRACKING)
                this.restartTracking.set(it)
            }
        }

        bindViews()
        resetViews()
        setupNameField()

        // Starts directly, without the battery and permission checks of onStartClick.
        if (restartTracking == true) {
            startTracking()
        }
    }

    override fun onStart() {
        super.onStart()

        // Binding is asynchronous, so resetViews first shows the idle state and the state observer
        // overrides it once connected.
        if (isTrackingRunning()) {
            bindTrackingService()
        }

        resetViews()
    }

    override fun onStop() {
        super.onStop()
        // Unbinding here ends this view's observers and may remove the map overlay.
        unbindTrackingService()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.setVisible(false)
    }

    /**
     * Must run before any update* method, since those use the views fetched here.
     */
    fun bindViews() {
        contentLayout = requireView().findViewById(R.id.tracking_content)!!
        trackingTimer = requireView().findViewById(R.id.tracking_chronometer_value)!!
        trackingDistance = requireView().findViewById(R.id.tracking_distance_value)!!
        trackingDistanceUnit = requireView().findViewById(R.id.tracking_distance_unit)!!
        trackingTypeIcon = requireView().findViewById(R.id.tracking_type_icon)!!
        trackingStatsDistance = requireView().findViewById(R.id.tracking_stats_distance)!!
        trackingStatsAscent = requireView().findViewById(R.id.tracking_stats_ascent)!!
        trackingStatsDescent = requireView().findViewById(R.id.tracking_stats_descent)!!
        detailLayout = requireView().findViewById(R.id.tracking_detail_group)!!
        // Posted so the footer container has been laid out and its height is known.
        bottomButtonLayout.post { adjustDetailPadding() }

        // Inflated without attaching and then added, so the footer lives in the container of the
        // base sheet.
        controlsLayout = layoutInflater.inflate(
            R.layout.tracking_bottomsheet_footer, bottomButtonLayout, false
        ) as FrameLayout

        bottomButtonLayout.addView(controlsLayout)
        bottomButtonLayout.isVisible = true
        loadingView = controlsLayout.findViewById(R.id.tracking_footer_loading_view)!!
        footerStateIcon = controlsLayout.findViewById(R.id.tracking_footer_state_icon)!!
        footerStateLabel = controlsLayout.findViewById(R.id.tracking_footer_state_label)!!
        controlButton = controlsLayout.findViewById(R.id.tracking_footer_control_button)!!
        doneButton = controlsLayout.findViewById(R.id.tracking_footer_done_button)!!
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupNameField() {
        trackingNameLayout = requireView().findViewById(R.id.tracking_name_layout)!!
        trackingNameEditText = requireView().findViewById(R.id.tracking_name_text)!!
        val clearTrackingName = requireView().findViewById<View>(R.id.tracking_name_clear)!!

        // Clears the name field's focus whenever the sheet leaves the expanded state.
        addBottomSheetCallback(
            object : BottomSheetSlideListener() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED,
                        BottomSheetBehavior.STATE_HIDDEN,
                        BottomSheetBehavior.STATE_HALF_EXPANDED,
                        -> resetFocus(trackingNameEditText)
                    }
                }
            }
        )

        clearTrackingName.setOnClickListener { trackingNameEditText.setText(null) }
        trackingNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                clearTrackingName.isVisible = !sequence.isNullOrEmpty()

                // Every edit is pushed to the tracker as its title while a service is bound.
                sequence?.toString()?.let { title ->
                    trackingService?.delegate?.let { tracker ->
                        (tracker as TrackerDelegate).recordingTitle = title
                    }
                }
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
        // Gaining focus expands the sheet so the field is visible; losing focus hides the
        // keyboard.
        trackingNameEditText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                clearTrackingName.isVisible = !trackingNameEditText.text.isNullOrEmpty()
                // expand when edit layout gains focus
                applyState(BottomSheetBehavior.STATE_EXPANDED)
            } else {
                hideKeyboard(view)
            }
        }
        // Done clears focus, which hides the keyboard through the focus listener; returning true
        // consumes the action.
        trackingNameEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                trackingNameEditText.clearFocus()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * The service is started as a foreground service first, and the flag is set before binding so
     * the connection callback sees it and starts the tracker.
     */
    fun startTracking() {
        startTrackingService()
        startTrackingRequested.set(true)
        bindTrackingService()
    }

    fun startTrackingService() {
        val context = requireContext()
        TrackingLocationService.startForegroundService(context)
    }

    private fun bindTrackingService() {
        val context = requireContext()
        val intent = Intent(context, TrackingLocationService::class.java)
        requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Views are reset and the service unbound before stop; trackingService is not cleared by
     * unbinding, so the stop still reaches the binder.
     */
    fun stopTracking() {
        resetViews()
        unbindTrackingService()
        viewModel.collapsedState.setValue(false)
        trackingService?.stop("")
    }

    /**
     * Unbinds only while the status is RUNNING. The overlay is removed only when a tracker exists
     * and the decremented counter is 0.
     */
    private fun unbindTrackingService() {
        if (isTrackingRunning()) {
            val tracker = trackingService?.delegate as? TrackerDelegate
            if (tracker != null && viewModel.pendingCount.decrementAndGet() == 0) {
                tracker.clearOverlay()
                drawerViewModel.triggerMapEvent { overlayHandler.removeTrackerOverlay() }
            }
            requireActivity().unbindService(serviceConnection)
        }
    }

    fun isTrackingRunning(): Boolean {
        // Reads the process-wide status rather than the binder, so it works before any binding.
        return StatusHolder.getStatus().value == ServiceStatus.RUNNING
    }

    /**
     * Calling each updater without a state shows the idle layout: timer at zero, start button, no
     * label, no done button and zero stats.
     */
    fun resetViews() {
        updateTimerState()
        updateTimer()
        updateControlButton()
        updateFooterState()
        updateDoneButton()
        updateStats()
    }

    fun pauseTracking() {
        trackingService?.pause()
    }

    fun resumeTracking() {
        trackingService?.resume()
    }

    /**
     * The spinner replaces the control button until the next state update hides it again.
     */
    fun showLoading() {
        loadingView.isVisible = true
        controlButton.isVisible = false
    }

    /**
     * Confirming unbinds and then stops the service; cancelling leaves tracking running.
     */
    fun showSaveDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.tour_tracker_save_dialog_title)
            .setPositiveButton(R.string.ok) { _, _ ->
                viewModel.collapsedState.setValue(false)
                unbindTrackingService()
                trackingService?.stop("")
            }
            .setNegativeButton(R.string.cancel_button) { _, _ -> }
            .show()
    }

    private fun onPauseClick(v: View) {
        pauseTracking()
    }

    private fun onResumeClick(v: View) {
        resumeTracking()
    }

    /**
     * On the first tap, if an autostart screen exists, only the battery dialog is shown and the
     * flag is stored; tracking does not start from that tap, so the next tap goes to the
     * permission checks.
     */
    private fun onStartClick(v: View) {
        if (!storageManager.isBatteryOptimizationOpened) {
            val context = requireContext()
            val intent = BatteryOptimizationHelper.findAvailableAutostartIntent(context)
            if (intent != null) {
                BatteryOptimizationHelper.showBatteryOptimizationDialog(requireContext()) {
                    if (it) {
                        startActivity(intent)
                    }
                    AppPreferences.getInstance(requireContext()).isBatteryOptimizationOpened = true
                }
            } else {
                checkPermissionsAndStart()
            }
        } else {
            checkPermissionsAndStart()
        }
    }

    fun checkPermissionsAndStart() {
        // Location permission is handled by the base sheet's view model; once granted, the
        // notification check follows.
        if (sheetDataViewModel.hasLocationPermission()) {
            checkNotificationPermission()
        } else {
            sheetDataViewModel.requestLocationPermission { checkNotificationPermission() }
        }
    }

    fun checkNotificationPermission() {
        // When granted, tracking starts at once; otherwise the request is made, with a rationale
        // if the system asks for one.
        val permissionCheck = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startTracking()
            showLoading()
        } else {
            val showRationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
            if (showRationale) {
                requestNotificationPermission(true)
            } else {
                requestNotificationPermission(false)
            }
        }
    }

    /**
     * Cancelling the request also starts tracking, so tracking never waits on the notification
     * permission.
     */
    private fun requestNotificationPermission(showRationale: Boolean) {
        NotificationHelper.requestNotificationPermission(
            context = requireContext(),
            showRationale = showRationale,
            launcher = permissionLauncher,
            cancelListener = object : NotificationHelper.CancelListener {
                override fun cancel() {
                    startTracking()
                    showLoading()
                }
            }
        )
    }

    private fun onStopClick(v: View) {
        showSaveDialog()
    }

    /**
     * Cancel in the searching dialog stops tracking without the save prompt.
     */
    private fun onCancelDialogClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        stopTracking()
    }

    private fun onDoneClick(v: View) {
        stopTracking()
    }

    /**
     * Adds the footer height to the existing bottom padding rather than replacing it, so the
     * details are not hidden under the footer; each call grows the padding again.
     */
    private fun adjustDetailPadding() {
        detailLayout.setPadding(
            detailLayout.paddingLeft,
            detailLayout.paddingTop,
            detailLayout.paddingRight,
            bottomButtonLayout.height + detailLayout.paddingBottom
        )
    }

    /**
     * RUNNING starts the chronometer once, PAUSED stops it and keeps its base, and any other
     * state, null included, stops it and resets the base to now so it reads zero.
     */
    fun updateTimerState(trackingState: TrackingState? = null) {
        when (trackingState) {
            TrackingState.RUNNING -> {
                if (!isTimerRunning) {
                    trackingTimer.start()
                    isTimerRunning = true
                }
            }
            TrackingState.PAUSED -> {
                if (isTimerRunning) {
                    trackingTimer.stop()
                    isTimerRunning = false
                }
            }
            else -> {
                if (isTimerRunning) {
                    trackingTimer.stop()
                    trackingTimer.base = SystemClock.elapsedRealtime()
                    isTimerRunning = false
                }
            }
        }
    }

    /**
     * The base is set so the chronometer shows the moving time. Example: movingSeconds 120 and a
     * summary timestamp 5 s old while running give an offset of 5000 ms, so the base is now minus
     * 125000 ms and it reads 2:05. A null summary resets it to zero.
     */
    fun updateTimer(trackerSummary: TrackerSummary? = null) {
        trackerSummary?.let { summary ->

            val currentTime = System.currentTimeMillis()
            // add time passed since summary update if timer is running
            val nowOffsetMilis = if (isTimerRunning) currentTime - summary.timestamp else 0L
            // "now" belongs to the summary, add offset to correct "now"
            val movingStart = (summary.movingSeconds * 1000L) + nowOffsetMilis
            val realStartTime = SystemClock.elapsedRealtime() - movingStart

            // only step forward, don't allow earlier time as it makes the timer jump
            if (isTimerRunning && trackingTimer.base <= realStartTime) {
                return
            }
            trackingTimer.base = realStartTime
        } ?: run {
            trackingTimer.base = SystemClock.elapsedRealtime()
        }
    }

    /**
     * NaN or missing values count as 0. The large figure uses one decimal in the default locale,
     * in kilometres or miles by the unit setting; the smaller fields use UnitFormatter's own
     * formats.
     */
    fun updateStats(trackerSummary: TrackerSummary? = null) {
        val distance = trackerSummary?.distanceMeters?.takeIf { !it.isNaN() } ?: 0.0
        val ascent = trackerSummary?.ascentMeters?.takeIf { !it.isNaN() } ?: 0.0
        val descent = trackerSummary?.descentMeters?.takeIf { !it.isNaN() } ?: 0.0
        val resultDistance =
            if (useMetricUnits) UnitFormatter.metersToKilometers(distance.toFloat()) else UnitFormatter.metersToMiles(distance.toFloat())
        trackingDistance.text = String.format("%.1f", resultDistance)
        trackingDistanceUnit.text = getString(
            if (useMetricUnits) R.string.unit_abbr_kilometers else R.string.unit_abbr_miles
        ).trim()
        trackingStatsDistance.text =
            UnitFormatter.formatDistance(
                requireContext(),
                distance,
                useMetricUnits
            )
        trackingStatsAscent.text = UnitFormatter.formatLength(requireContext(), ascent, useMetricUnits)
        trackingStatsDescent.text = UnitFormatter.formatLength(requireContext(), descent, useMetricUnits)
    }

    /**
     * SEARCHING hides both the button and the spinner; any other state shows the button, selected
     * only while RUNNING. RUNNING pauses on click, PAUSED resumes, IDLE starts, and other states
     * get no click action.
     */
    fun updateControlButton(trackingState: TrackingState? = null) {
        val trackingStateOrIdle = trackingState ?: TrackingState.IDLE
        when (trackingStateOrIdle) {
            TrackingState.SEARCHING -> {
                loadingView.isVisible = false
                controlButton.isVisible = false
            }
            else -> {
                controlButton.isSelected = trackingStateOrIdle == TrackingState.RUNNING
                controlButton.setImageResource(trackingStateOrIdle.playButtonIcon())
                controlButton.isVisible = true
                loadingView.isVisible = false
            }
        }
        when (trackingStateOrIdle) {
            TrackingState.RUNNING -> controlButton.setOnClickListener(::onPauseClick)
            TrackingState.PAUSED -> controlButton.setOnClickListener(::onResumeClick)
            TrackingState.IDLE -> controlButton.setOnClickListener(::onStartClick)
            else -> controlButton.setOnClickListener(null)
        }
    }

    /**
     * The label is hidden only when idle; the icon is set for every state, null treated as IDLE.
     */
    fun updateFooterState(trackingState: TrackingState? = null) {
        val trackingStateOrIdle = trackingState ?: TrackingState.IDLE
        when (trackingStateOrIdle) {
            TrackingState.SEARCHING -> {
                footerStateLabel.text = "..." // TODO get string
                footerStateLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondary))
                footerStateLabel.isVisible = true
            }
            TrackingState.PAUSED -> {
                footerStateLabel.text = getString(R.string.tracker_paused_state_label)
                footerStateLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.content_light))
                footerStateLabel.isVisible = true
            }
            TrackingState.IDLE -> {
                footerStateLabel.isVisible = false
            }
            else -> {
                footerStateLabel.text = getString(R.string.tracker_recording_state_label)
                footerStateLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondary))
                footerStateLabel.isVisible = true
            }
        }
        footerStateIcon.setImageResource(trackingStateOrIdle.recordingIndicatorIcon())
    }

    /**
     * While searching the button reads cancel and stops at once; in other non-idle states it reads
     * done and asks for confirmation first.
     */
    fun updateDoneButton(trackingState: TrackingState? = null) {
        val trackingStateOrIdle = trackingState ?: TrackingState.IDLE
        when (trackingStateOrIdle) {
            TrackingState.SEARCHING -> {
                doneButton.text = getString(R.string.cancel_button)
                doneButton.isVisible = true
                doneButton.setOnClickListener(::onDoneClick)
            }
            TrackingState.IDLE -> {
                doneButton.isVisible = false
                doneButton.setOnClickListener(null)
            }
            else -> {
                doneButton.text = getString(R.string.done_button)
                doneButton.isVisible = true
                doneButton.setOnClickListener(::onStopClick)
            }
        }
    }

    /**
     * In SEARCHING a single dialog is kept and reused across repeated updates; it cannot be
     * dismissed by back, only by its cancel button, and any other state closes it.
     */
    fun updateDialog(trackingState: TrackingState) {
        if (trackingState == TrackingState.SEARCHING) {
            loadingDialog = loadingDialog ?: AlertDialog.Builder(requireContext())
                .setTitle(R.string.tracker_bad_location_title)
                .setMessage(R.string.tracker_bad_location_message)
                .setNegativeButton(R.string.cancel_button, ::onCancelDialogClick)
                .setCancelable(false)
                .setView(R.layout.dialog_loading)
                .show()
            return
        }
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    companion object {
        /**
         * Exposed as a plain static field so Java callers can read it.
         */
        @JvmField
        val CANONICAL_NAME: String = TrackingBottomSheetFragment::class.java.canonicalName!!

        private const val ARG_RESTART_TRACKING = "ARG_RESTART_TRACKING"

        /**
         * Stores the restart flag in the arguments so onViewCreated can start tracking without a
         * click.
         */
        fun newInstance(restartTracking: Boolean = false) = TrackingBottomSheetFragment().apply {
            arguments = bundleOf(ARG_RESTART_TRACKING to restartTracking)
        }
    }
}
