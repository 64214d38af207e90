/*
 * Records a GPS tour by feeding platform location updates into a Tracker and publishing its
 * summary through LiveData. startRecording must come first: it stores the confirmation callback,
 * creates the tracker on a temporary database when none exists or that file is missing, then
 * starts or cold-resumes tracking. Updates that arrive earlier are ignored. Each update gets a
 * smoothed altitude and a Kalman estimate, which locationDelegate reports back to the tracker.
 * stopRecording imports non-empty paths into the tour repository on an IO coroutine and emits the
 * saved tour ID once.
 */
package app.tracking

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata.SingleLiveEvent
import app.mapui.ElevationProviderHolder
import app.storage.TourDatabaseRepository
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.app.shared.tracker.KalmanAlgorithm
import ch.admin.swisstopo.app.shared.tracker.Tracker
import ch.admin.swisstopo.app.shared.tracker.TrackerAccuracy
import ch.admin.swisstopo.app.shared.tracker.TrackerLocation
import ch.admin.swisstopo.app.shared.tracker.TrackerLocationDelegate
import ch.admin.swisstopo.app.shared.tracker.TrackerOverlayHandler
import ch.admin.swisstopo.app.shared.tracker.TrackerSummary
import tracker.TrackerCallback
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Tracker delegate.
 * TrackerDelegate bridges the [Tracker] and its [TrackerLocationDelegate].
 */
class TrackerDelegate(private val context: Context) : tracker.TrackerDelegate() {

    /**
     * These read the delegate's fields when called, so locationDelegate sees the newest location
     * and callback.
     */
    companion object {
        private fun currentLocationOf(delegate: TrackerDelegate) = delegate.lastLocation
        private fun confirmationOf(delegate: TrackerDelegate) = delegate.trackerConfirmation
    }

    /**
     * This is passed to Tracker.gpsTracker. It ignores accuracy and configuration requests, so the
     * tracker never reconfigures the location source.
     */
    private val locationDelegate = object : TrackerLocationDelegate() {

        override fun getCurrentLocation() = currentLocationOf(this@TrackerDelegate)

        override fun setAccuracy(accuracy: TrackerAccuracy) = Unit

        override fun didStartDeferredTracking() {
            confirmationOf(this@TrackerDelegate)?.onStarted()
        }

        override fun configureForTrackingWithAccuracy(accuracy: TrackerAccuracy) = Unit

        override fun resetConfiguration() = Unit
    }

    /**
     * This stays null until startRecording creates a tracker; location updates, pause, resume and
     * stop return early while it is null.
     */
    private var tracker: Tracker? = null

    private var kalmanFilter: KalmanAlgorithm? = null

    private var overlayHandler: TrackerOverlayHandler? = null

    /**
     * Holds the latest Kalman-filtered location, or the raw one that seeded the filter;
     * getCurrentLocation serves it to the tracker.
     */
    private var lastLocation: TrackerLocation? = null

    private var trackerConfirmation: TrackerCallback? = null

    /**
     * User-defined title for the recording.
     * When null or empty, a default title containing the start date is used.
     */
    var recordingTitle: String? = null

    /**
     * Holds the smoothed altitude between samples. Null makes the next sample start the average
     * fresh, and stopRecording resets it to null.
     */
    private var altitude: Float? = null

    private val summaryMutableLiveData = MutableLiveData<TrackerSummary>()

    /**
     * When tracking, this holds the latest [TrackerSummary], updated on every received location
     * and on pause or resume.
     */
    val summaryLiveData: LiveData<TrackerSummary>
        get() = summaryMutableLiveData

    /** Posted with the tour ID after a recording is successfully saved. */
    val tourIdEvents = SingleLiveEvent<Long>()

    /**
     * Each sample moves the smoothed altitude by one tenth of its gap from the previous value.
     */
    private var smoothingFactor = 10.0

    /**
     * The tracker receives the unfiltered location; only lastLocation carries the Kalman estimate.
     */
    override fun onLocationUpdate(location: Location) {
        if (lastLocation == null) {
            kalmanFilter = null
        }
        // Returning before the conversion keeps the altitude average unchanged while no tracker
        // exists.
        tracker ?: return

        val newLocation = location.toTrackerLocation()
        lastLocation = newLocation
        val filter = kalmanFilter
        if (filter != null) {
            lastLocation = filter.kalmanLocation(newLocation)
        } else {
            // The first location seeds a new filter and stays unfiltered in lastLocation.
            kalmanFilter = KalmanAlgorithm.kalmanFilter(newLocation)
        }

        tracker?.addLocation(newLocation)
        summaryMutableLiveData.postValue(tracker?.getSummary())
    }

    override fun pauseRecording() {
        val tracker = tracker ?: return
        if (!tracker.isPaused()) {
            tracker.pauseTracking()
            summaryMutableLiveData.postValue(tracker.getSummary())
        }
    }

    override fun resumeRecording() {
        val tracker = tracker ?: return
        if (tracker.isPaused()) {
            tracker.resumeTracking()
            summaryMutableLiveData.postValue(tracker.getSummary())
        }
    }

    override fun startRecording(trackerConfirmation: TrackerCallback, isResumeIncomplete: Boolean) {
        this.trackerConfirmation = trackerConfirmation

        val tempDatabaseFilePath = TempDatabaseLocator.tempDatabasePath(context)

        // Create a tracker only when none exists or its temporary database is missing
        if (tracker == null || !File(tempDatabaseFilePath).exists()) {
            // gpsTracker may return null, which leaves later tracker calls as no-ops. A stored
            // overlay handler is attached to the new tracker.
            tracker = Tracker.gpsTracker(
                locationDelegate,
                tempDatabaseFilePath,
                ElevationProviderHolder.getElevationProvider(context)
            )
                ?.apply { this@TrackerDelegate.overlayHandler?.let { this.setOverlayHandler(it) } }
        }

        // isResumeIncomplete picks resumeTrackingOnColdStart over startTracking; both request HIGH
        // accuracy with the same flag.
        if (isResumeIncomplete) {
            tracker?.resumeTrackingOnColdStart(TrackerAccuracy.HIGH, false)
        } else {
            tracker?.startTracking(TrackerAccuracy.HIGH, false)
        }
    }

    override fun stopRecording(descriptionComment: String) {
        val tracker = tracker ?: return
        // Stopping an idle tracker returns here without clearing the overlay.
        if (!tracker.isTracking() && !tracker.isPaused()) {
            return
        }

        val trackerPaths = tracker.stopTracking()
        altitude = null
        // A recording is saved only when its first path has points; otherwise only the overlay is
        // cleared.
        if (trackerPaths.isNotEmpty() && trackerPaths[0].isNotEmpty()) {
            val summary = tracker.getSummary()!!
            val repo = TourDatabaseRepository.getInstance(context)
            // An empty title counts as unset. In the default format, {DATE} is replaced by the
            // formatted start time, ignoring case.
            val title = recordingTitle?.ifEmpty { null }
                ?: context.getString(R.string.recorded_tour_default_title_format)
                    .replace("{DATE}", UnitFormatter.formatDateTime(summary.startTimestamp), ignoreCase = true)
            // A new scope for each stop runs the import off the main thread; a null result posts
            // no tour ID.
            CoroutineScope(Dispatchers.IO).launch {
                val url = repo.importRecordedTour(summary, trackerPaths, title)
                url?.let { tourIdEvents.postValue(it.id) }
            }
        }

        clearOverlay()
    }

    /**
     * The handler is stored so trackers that startRecording creates later get it too.
     */
    fun setOverlayHandler(overlayHandler: TrackerOverlayHandler) {
        this.overlayHandler = overlayHandler
        tracker?.setOverlayHandler(overlayHandler)
    }

    private fun Location.toTrackerLocation(): TrackerLocation {
        val coordinate = Wgs84Coordinate(latitude, longitude)
        // Here altitude is the Location's own value; the delegate's smoothed field is reached
        // through this@TrackerDelegate.
        val wgs84Altitude = CoordinateSystemHelper.wgs84ToLv95Altitude(coordinate, altitude.toFloat())
        this@TrackerDelegate.smoothAltitude(wgs84Altitude)

        return TrackerLocation(
            timestamp = time,
            coordinate = coordinate,
            altitude = (this@TrackerDelegate.altitude ?: wgs84Altitude).toDouble(),
            speed = speed.toDouble(),
            course = bearing.toDouble(),
            horizontalAccuracy = accuracy.toDouble(),
            verticalAccuracy = verticalAccuracyMeters.toDouble(),
            distanceMeters = null,
        )
    }

    fun clearOverlay() {
        overlayHandler = null
        tracker?.resetOverlay()
    }

    /**
     * Uses an exponential average: a previous 500 and a new 510 give 500 + 10 / 10 = 501.
     */
    private fun smoothAltitude(newAltitude: Float): Float {
        val smoothed = (altitude?.let { it + (newAltitude - it) / smoothingFactor } ?: newAltitude).toFloat()
        altitude = smoothed
        return smoothed
    }
}
