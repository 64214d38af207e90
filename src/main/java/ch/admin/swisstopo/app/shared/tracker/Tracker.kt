/*
 * Declares a tracking engine whose logic runs in native code, reached through CppProxy and its
 * nativeRef handle. gpsTracker creates it from a Kotlin location delegate, a database path for the
 * current track and an elevation provider, and hasIncompleteTrackData checks such a path without
 * needing a tracker. Locations enter through addLocation, leave in batches through
 * getLocationsForSnapping and come back through setSnappedLocations. Start, pause, resume and stop
 * drive the session, and the overlay handler set through setOverlayHandler is passed to the
 * engine.
 */
package ch.admin.swisstopo.app.shared.tracker

import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import java.util.concurrent.atomic.AtomicBoolean

/** Tracker engine */
abstract class Tracker {
    abstract fun addLocation(locations: TrackerLocation)

    /**
     * Nullable here, though CppProxy narrows it to a non-null list, so callers holding a plain
     * Tracker must still handle null.
     */
    abstract fun getLocationsForSnapping(): ArrayList<TrackerLocation>?

    abstract fun setSnappedLocations(locations: ArrayList<TrackerLocation>)

    abstract fun getForegroundSnappingInterval(): Double

    abstract fun getBackgroundSnappingInterval(): Double

    /** moving time in seconds */
    abstract fun getMovingSeconds(): Long

    /**
     * As with getLocationsForSnapping, this is nullable in the abstract type but non-null in
     * CppProxy.
     */
    abstract fun getSummary(): TrackerSummary?

    abstract fun resetOverlay()

    abstract fun zoomMapToTrack()

    /**
     * accuracy and magnetic are passed unchanged to native code, and the Boolean result is the
     * engine's answer; nothing on the Kotlin side checks it.
     */
    abstract fun startTracking(accuracy: TrackerAccuracy, magnetic: Boolean): Boolean

    abstract fun pauseTracking(): Boolean

    abstract fun resumeTracking(): Boolean

    /**
     * Returns the recorded track as a list of location lists rather than one flat list.
     */
    abstract fun stopTracking(): ArrayList<ArrayList<TrackerLocation>>

    abstract fun isTracking(): Boolean

    abstract fun isPaused(): Boolean

    /**
     * Takes the same arguments as startTracking and likewise returns the engine's Boolean
     * unchanged.
     */
    abstract fun resumeTrackingOnColdStart(
        accuracy: TrackerAccuracy,
        magnetic: Boolean,
    ): Boolean

    abstract fun setOverlayHandler(handler: TrackerOverlayHandler)

    /**
     * Kotlin face of a native tracker: every override first asserts that the destroyed flag is
     * false, then passes nativeRef and its arguments to the matching private external function.
     */
    class CppProxy : Tracker {
        private val nativeRef: Long

        private val destroyed = AtomicBoolean(false)

        // Private, so only native code creates proxies; a zero handle throws
        // IllegalStateException, otherwise the handle is stored and registered with
        // NativeObjectManager together with this object.
        private constructor(nativeRef: Long) {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        override fun addLocation(locations: TrackerLocation) {
            // Kotlin's assert only fires when JVM assertions are enabled; with them off, each call
            // goes straight to the native side without checking the flag.
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_addLocation(this.nativeRef, locations)
        }

        private external fun native_addLocation(
            _nativeRef: Long,
            locations: TrackerLocation,
        )

        // Narrows the abstract nullable return type to the non-null list returned by native code.
        override fun getLocationsForSnapping(): ArrayList<TrackerLocation> {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_getLocationsForSnapping(this.nativeRef)
        }

        private external fun native_getLocationsForSnapping(_nativeRef: Long): ArrayList<TrackerLocation>

        // Sends a list of locations back to the engine; the counterpart of
        // getLocationsForSnapping, which hands locations out.
        override fun setSnappedLocations(locations: ArrayList<TrackerLocation>) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_setSnappedLocations(this.nativeRef, locations)
        }

        private external fun native_setSnappedLocations(
            _nativeRef: Long,
            locations: ArrayList<TrackerLocation>,
        )

        override fun getForegroundSnappingInterval(): Double {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_getForegroundSnappingInterval(this.nativeRef)
        }

        private external fun native_getForegroundSnappingInterval(_nativeRef: Long): Double

        override fun getBackgroundSnappingInterval(): Double {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_getBackgroundSnappingInterval(this.nativeRef)
        }

        private external fun native_getBackgroundSnappingInterval(_nativeRef: Long): Double

        override fun getMovingSeconds(): Long {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_getMovingSeconds(this.nativeRef)
        }

        private external fun native_getMovingSeconds(_nativeRef: Long): Long

        override fun getSummary(): TrackerSummary {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_getSummary(this.nativeRef)
        }

        private external fun native_getSummary(_nativeRef: Long): TrackerSummary

        override fun resetOverlay() {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_resetOverlay(this.nativeRef)
        }

        private external fun native_resetOverlay(_nativeRef: Long)

        override fun zoomMapToTrack() {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_zoomMapToTrack(this.nativeRef)
        }

        private external fun native_zoomMapToTrack(_nativeRef: Long)

        override fun startTracking(
            accuracy: TrackerAccuracy,
            magnetic: Boolean,
        ): Boolean {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_startTracking(this.nativeRef, accuracy, magnetic)
        }

        private external fun native_startTracking(
            _nativeRef: Long,
            accuracy: TrackerAccuracy,
            magnetic: Boolean,
        ): Boolean

        override fun pauseTracking(): Boolean {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_pauseTracking(this.nativeRef)
        }

        private external fun native_pauseTracking(_nativeRef: Long): Boolean

        override fun resumeTracking(): Boolean {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_resumeTracking(this.nativeRef)
        }

        private external fun native_resumeTracking(_nativeRef: Long): Boolean

        // Returns the native result as it comes, with no copy and no state change on the Kotlin
        // side.
        override fun stopTracking(): ArrayList<ArrayList<TrackerLocation>> {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_stopTracking(this.nativeRef)
        }

        private external fun native_stopTracking(_nativeRef: Long): ArrayList<ArrayList<TrackerLocation>>

        override fun isTracking(): Boolean {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_isTracking(this.nativeRef)
        }

        private external fun native_isTracking(_nativeRef: Long): Boolean

        override fun isPaused(): Boolean {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_isPaused(this.nativeRef)
        }

        private external fun native_isPaused(_nativeRef: Long): Boolean

        override fun resumeTrackingOnColdStart(
            accuracy: TrackerAccuracy,
            magnetic: Boolean,
        ): Boolean {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_resumeTrackingOnColdStart(this.nativeRef, accuracy, magnetic)
        }

        private external fun native_resumeTrackingOnColdStart(
            _nativeRef: Long,
            accuracy: TrackerAccuracy,
            magnetic: Boolean,
        ): Boolean

        // The handler may be a Kotlin subclass or a TrackerOverlayHandler.CppProxy; either is
        // passed to native code as the same object.
        override fun setOverlayHandler(handler: TrackerOverlayHandler) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_setOverlayHandler(this.nativeRef, handler)
        }

        private external fun native_setOverlayHandler(
            _nativeRef: Long,
            handler: TrackerOverlayHandler,
        )

        // nativeDestroy takes the raw handle rather than the proxy, so it can run without a live
        // proxy instance.
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }

    companion object {
        /**
         * Native factory taking a Kotlin TrackerLocationDelegate, a track database path and a
         * FallbackElevationProvider; the result is typed only as Tracker.
         */
        @JvmStatic
        external fun gpsTracker(
            locationDelegate: TrackerLocationDelegate,
            currentTrackDatabasePath: String,
            elevationProvider: FallbackElevationProvider,
        ): Tracker

        /**
         * Static check on a database path, so it can be called before any tracker exists.
         */
        @JvmStatic
        external fun hasIncompleteTrackData(currentTrackDatabasePath: String): Boolean
    }
}
