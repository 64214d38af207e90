/*
 * Turns device locations into tracker calls and keeps a LiveData tracking state that both service
 * variants share. A client binds through bindTrackingService and then calls ServiceBinder.start,
 * which stores the delegate and config, registers with the location provider and sets PAUSED or
 * SEARCHING until the delegate's callback posts RUNNING. Each location passes a distance filter
 * before it reaches the delegate. When a moved-distance threshold is set, the location also drives
 * a no-movement timer whose expiry runs onTimerFired on the main thread.
 */
package ch.ubique.geo.tracking

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.annotation.CallSuper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.location.AndroidLocationProvider
import app.location.LocationProvider
import app.location.LocationUpdateListener
import settings.PowerMode
import tracker.ServiceStatus
import tracker.StatusHolder
import tracker.TrackerCallback
import tracker.TrackerConfig
import tracker.TrackerDelegate
import tracker.TrackingState
import java.util.Timer
import java.util.TimerTask

/**
 * A Service that keeps track of the current location of the device.
 */
public abstract class BaseTrackingService : Service(), LocationUpdateListener {

    public companion object {

        public const val ACTION_START: String = "ch.ubique.geo.tracking.ACTION_START"
        public const val ACTION_STOP: String = "ch.ubique.geo.tracking.ACTION_STOP"
        public const val ACTION_PAUSE: String = "ch.ubique.geo.tracking.ACTION_PAUSE"
        public const val ACTION_RESUME: String = "ch.ubique.geo.tracking.ACTION_RESUME"
        public const val ACTION_START_FOREGROUND_SERVICE: String =
            "ch.ubique.geo.tracking.ACTION_START_FOREGROUND_SERVICE"
        public const val ACTION_STOP_FOREGROUND_SERVICE: String =
            "ch.ubique.geo.tracking.ACTION_STOP_FOREGROUND_SERVICE"

        /**
         * LOW binds the app-visible service, and any other power mode, including null, binds the
         * foreground one; BIND_AUTO_CREATE creates the service if it is not already running.
         */
        public fun bindTrackingService(context: Context, serviceConnection: ServiceConnection) {

            val intent = Intent(
                context,
                if (StatusHolder.powerMode.value == PowerMode.LOW) {
                    AppVisibleTrackingLocationService::class.java
                } else {
                    TrackingLocationService::class.java
                }
            )
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * A [Binder] which allows controlling the tracking service.
     */
    public open inner class ServiceBinder : Binder() {

        public fun getStateLiveData(): LiveData<TrackingState> = stateData

        /**
         * Null before start and after stop, because stopTracking clears _delegate.
         */
        public val delegate: TrackerDelegate? get() = delegateOrNull

        public fun start(trackerServiceDelegate: TrackerDelegate, trackerServiceConfig: TrackerConfig, isResumeIncomplete: Boolean)
            =startTracking(trackerServiceDelegate, trackerServiceConfig, isResumeIncomplete)
        public fun stop(descriptionComment: String)= stopTracking(descriptionComment)
        public fun pause()= pauseTracking()
        public fun resume()= resumeTracking()
    }

    /**
     * Holds the current no-movement task; onTimerFired compares it by identity, so a task that is
     * cancelled or replaced after it queued its main-thread post does nothing.
     */
    internal var timerTask: TimerTask? = null
    /**
     * One Timer thread serves the whole life of the service; onDestroy cancels it, and after that
     * it can never schedule again.
     */
    private val timer = Timer()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set with value on the main thread, and with postValue from the delegate's onStarted
     * callback.
     */
    protected val stateData: MutableLiveData<TrackingState> = MutableLiveData()

    private var locationProvider: LocationProvider? = null
    /**
     * Throws while no config is set; the provider is registered only after _config is assigned and
     * unregistered before it is cleared, so onNewLocation always finds one.
     */
    private val config: TrackerConfig
        get() = _config ?: throw IllegalStateException("TrackingServiceConfig not set")
    internal val configOrNull: TrackerConfig? get() = _config

    private val delegateOrNull: TrackerDelegate? get() = _delegate

    private var _config: TrackerConfig? = null
    private var _delegate: TrackerDelegate? = null

    /**
     * used to keep track of the last reported location for ALL cases.
     */
    private var lastReportedLocation: Location? = null

    /**
     * True from a timer fire until movement or a state change clears it; while it is true, no new
     * timer is scheduled.
     */
    internal var pendingStateUpdate = false
    /**
     * Anchor for the moved-distance check; it is replaced only when a location is at least
     * movedDistanceThreshold away from it.
     */
    private var lastAcceptedLocation: Location? = null

    override fun onBind(intent: Intent): IBinder = ServiceBinder()

    override val time: Long get() = config.updateInterval

    override val priority: Int = 0

    /**
     * Fires on the Timer thread and is handed to the main thread. Setting pendingStateUpdate stops new timers until movement or a
     * state change redraws the state notification.
     */
    private val onTimerFired: (TimerTask) -> Unit = { task ->
        mainHandler.post {
            if (timerTask === task) {
                onTimerFired()
                pendingStateUpdate = true
                timerTask = null
            }
        }
    }

    /**
     * With a threshold of 50 m, the first location becomes the anchor and schedules no timer. A
     * location 30 m away keeps the anchor and, if the state is RUNNING with no timer and no
     * pending update, schedules one for noMovementDelay. A location 60 m away becomes the new
     * anchor, redraws the state if an update is pending, cancels the timer and then schedules a
     * fresh one.
     */
    override fun onNewLocation(newLocation: Location) {
        // this feature is disabled when movedDistanceThreshold = 0.0
        if (config.movedDistanceThreshold > 0.0f) {
            if (lastAcceptedLocation == null) {
                lastAcceptedLocation = newLocation
            } else {
                if (lastAcceptedLocation!!.distanceTo(newLocation) >= config.movedDistanceThreshold) {
                    lastAcceptedLocation = newLocation
                    if (pendingStateUpdate) {
                        stateData.value?.let { onStateChanged(it) }
                        pendingStateUpdate = false
                    }
                    timerTask?.cancel()
                    timerTask = null
                }
                if (stateData.value == TrackingState.RUNNING && timerTask == null) {
                    if (!pendingStateUpdate) {
                        timerTask = CallbackTimerTask(onTimerFired).also {
                            timer.schedule(it, config.noMovementDelay)
                        }
                    }
                }
            }
        }

        // A null lastReportedLocation (initially, or after pause or stop) passes; otherwise the
        // location must be strictly farther than reportDistanceThreshold, so with 20 m a point 25
        // m away passes and one 20 m away does not.
        val trackFiltersPassedForMaximumTrackingDuration =
            lastReportedLocation?.let {
                val distance = it.distanceTo(newLocation)
                val hasMovedTooMuch = distance > config.reportDistanceThreshold
                hasMovedTooMuch
            } ?: true

        // While the state is SEARCHING every location is forwarded, and each forwarded location
        // becomes the new reference.
        if (trackFiltersPassedForMaximumTrackingDuration
            || stateData.value == TrackingState.SEARCHING
        ) {
            lastReportedLocation = newLocation
            getTracker().addLocation(newLocation)
        }
    }

    /**
     * Hook run on the main thread after noMovementDelay passes without enough movement; empty
     * here.
     */
    public open fun onTimerFired() {
    }

    /**
     * Subclasses must call this to report NOT_RUNNING and stop the timer thread.
     */
    @CallSuper
    override fun onDestroy() {
        ServiceStatus.NOT_RUNNING.let { StatusHolder.setServiceStatus(it) }
        timer.cancel()
        super.onDestroy()
    }

    /**
     * Clears lastReportedLocation so the first location after resume is forwarded; the location
     * provider stays registered.
     */
    protected open fun pauseTracking() {
        stateData.value = TrackingState.PAUSED
        getTracker().pause()
        lastReportedLocation = null
        timerTask?.cancel()
        timerTask = null
    }

    /**
     * Reuses the provider it already holds; called by start and resume.
     */
    private fun registerWithProvider() {
        if (locationProvider == null) {
            locationProvider = AndroidLocationProvider.getInstance(this)
        }
        locationProvider?.addListener(this)
    }

    /**
     * The delegate and config are stored before registerWithProvider so incoming locations find
     * them. RUNNING is posted with postValue, which accepts the callback from any thread.
     */
    open fun startTracking(
        trackerServiceDelegate: TrackerDelegate,
        trackerServiceConfig: TrackerConfig,
        isResumeIncomplete: Boolean
    ) {
        _delegate = trackerServiceDelegate
        _config = trackerServiceConfig
        stateData.value = if (isResumeIncomplete) TrackingState.PAUSED else TrackingState.SEARCHING
        registerWithProvider()
        trackerServiceDelegate.start(object : TrackerCallback {
            override fun onStarted() {
                stateData.postValue(TrackingState.RUNNING)
            }
        }, isResumeIncomplete)
    }

    /**
     * Dropping the reference makes the next registerWithProvider fetch the instance again.
     */
    private fun unregisterFromProvider() {
        locationProvider?.removeListener(this)
        locationProvider = null
    }

    protected open fun resumeTracking() {
        stateData.value = TrackingState.RUNNING
        registerWithProvider()
        getTracker().resume()
    }

    /**
     * The provider is unregistered before config is cleared, because onNewLocation would otherwise
     * throw, and the delegate is stopped before it is dropped.
     */
    open fun stopTracking(descriptionComment: String) {
        stateData.value = TrackingState.IDLE
        unregisterFromProvider()
        getTracker().stop(descriptionComment)
        _delegate = null
        _config = null
        lastReportedLocation = null
        timerTask?.cancel()
        timerTask = null

        ServiceStatus.NOT_RUNNING.let { StatusHolder.setServiceStatus(it) }
        stopSelfAndFinish()
    }

    public open fun onStateChanged(state: TrackingState) {
    }

    protected open fun stopSelfAndFinish() {
        stopSelf()
    }

    private fun getTracker(): TrackerDelegate {
        return _delegate ?: throw IllegalStateException("Tracker not set")
    }

    /**
     * Passes itself to the callback so the identity check against timerTask can reject stale
     * fires.
     */
    private class CallbackTimerTask(private val callback: (TimerTask) -> Unit) :TimerTask(){
        override fun run() {
            callback(this)
        }

    }
}
