/*
 * Exposes a native begleiter engine to Kotlin through an abstract interface and a proxy that
 * forwards each call to a private external function. create builds an instance for a database path
 * and may return null. CppProxy holds the native handle and passes it as the first argument to
 * every external method. Location and time updates, start and stop, UI callback registration, and
 * the progress, estimate, waypoint, cockpit and active tour queries all go through that one
 * handle.
 */
package ch.ubique.begleiter.shared.begleiter

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class Begleiter {

    abstract fun addLocation(location: BegleiterLocation)
    abstract fun setCurrentTime(timestamp: Long)
    abstract fun start(tour: BegleiterTour, lastLocation: BegleiterLocation?)
    abstract fun stop()
    abstract fun addUiCallbacks(callbacks: BegleiterUiCallbacks)
    abstract fun removeUiCallbacks(callbacks: BegleiterUiCallbacks)
    abstract fun getProgress(): BegleiterProgress
    abstract fun getEstimate(fromProgress: Double, toProgress: Double): BegleiterEstimate
    abstract fun getWaypointListInfo(): BegleiterWaypointListInfo
    abstract fun getCockpitInfo(): BegleiterEstimate
    abstract fun getActiveTourId(): Long?

    companion object {

        // Marked JvmStatic, so it can be called as Begleiter.create without a companion instance;
        // callers must handle a null result.
        @JvmStatic
        external fun create(databasePath: String): Begleiter?
    }

    /**
     * Wraps one native object identified by nativeRef, which stays fixed for the proxy's life; the
     * private constructor keeps other Kotlin code from creating proxies.
     */
    class CppProxy private constructor(private val nativeRef: Long) : Begleiter() {
        /**
         * Read by the assertion in every override before the call is forwarded.
         */
        private val destroyed = AtomicBoolean(false)

        init {
            // A zero handle is rejected before registration, so NativeObjectManager never receives
            // zero.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override fun addLocation(location: BegleiterLocation) {
            // Kotlin assert runs only when JVM assertions are enabled, so without them the call is
            // forwarded whatever the flag holds.
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_addLocation(this.nativeRef, location)
        }

        override fun setCurrentTime(timestamp: Long) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setCurrentTime(this.nativeRef, timestamp)
        }

        /**
         * lastLocation may be null and is forwarded unchanged along with the tour.
         */
        override fun start(tour: BegleiterTour, lastLocation: BegleiterLocation?) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_start(this.nativeRef, tour, lastLocation)
        }

        override fun stop() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_stop(this.nativeRef)
        }

        override fun addUiCallbacks(callbacks: BegleiterUiCallbacks) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_addUiCallbacks(this.nativeRef, callbacks)
        }

        override fun removeUiCallbacks(callbacks: BegleiterUiCallbacks) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_removeUiCallbacks(this.nativeRef, callbacks)
        }

        override fun getProgress(): BegleiterProgress {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getProgress(this.nativeRef)
        }

        override fun getEstimate(fromProgress: Double, toProgress: Double): BegleiterEstimate {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getEstimate(this.nativeRef, fromProgress, toProgress)
        }

        override fun getWaypointListInfo(): BegleiterWaypointListInfo {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getWaypointListInfo(this.nativeRef)
        }

        override fun getCockpitInfo(): BegleiterEstimate {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getCockpitInfo(this.nativeRef)
        }

        override fun getActiveTourId(): Long? {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getActiveTourId(this.nativeRef)
        }

        /**
         * The native signatures accept nullable objects, but the public overrides pass non-null
         * values everywhere except lastLocation in start.
         */
        private external fun native_addLocation(_nativeRef: Long, location: BegleiterLocation?)

        private external fun native_setCurrentTime(_nativeRef: Long, timestamp: Long)

        private external fun native_start(_nativeRef: Long, tour: BegleiterTour?, lastLocation: BegleiterLocation?)

        private external fun native_stop(_nativeRef: Long)

        private external fun native_addUiCallbacks(_nativeRef: Long, callbacks: BegleiterUiCallbacks?)

        private external fun native_removeUiCallbacks(_nativeRef: Long, callbacks: BegleiterUiCallbacks?)

        private external fun native_getProgress(_nativeRef: Long): BegleiterProgress

        private external fun native_getEstimate(_nativeRef: Long, fromProgress: Double, toProgress: Double): BegleiterEstimate

        private external fun native_getWaypointListInfo(_nativeRef: Long): BegleiterWaypointListInfo

        private external fun native_getCockpitInfo(_nativeRef: Long): BegleiterEstimate

        /**
         * The nullable Long lets native code return null, which getActiveTourId passes on
         * unchanged.
         */
        private external fun native_getActiveTourId(_nativeRef: Long): Long?

        companion object {

            // Static, so it needs only a handle and no proxy instance.
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
