/*
 * Declares the Kotlin face of a natively implemented component. CppProxy forwards each abstract
 * operation to a matching private external function, passing its stored native reference as the
 * first argument. Instances come from the external create factory, which takes a TourDatabase. A
 * proxy is built only around a nonzero reference and registered with NativeObjectManager. Each
 * forwarding method first asserts that its destroyed flag is unset.
 */
package ch.admin.swisstopo.app.shared.begleiter

import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.map.TourOverlayHandler
import ch.ubique.begleiter.shared.begleiter.BegleiterEstimate
import ch.ubique.begleiter.shared.begleiter.BegleiterWaypointListInfo
import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class Begleiter {
    /**
     * The nullable result means callers must handle a null tour id coming back from the native
     * side.
     */
    abstract fun getActiveTourId(): Long?

    abstract fun getProgress(): BegleiterProgress

    /**
     * Both progress values go to the native call unchanged; neither their range nor their order is
     * checked here.
     */
    abstract fun getEstimate(fromProgress: Double, toProgress: Double): BegleiterEstimate

    abstract fun getWaypointListInfo(): BegleiterWaypointListInfo

    abstract fun getCockpitInfo(): BegleiterEstimate

    abstract fun stop()

    abstract fun start(activeTourId: Long, location: BegleiterLocation?)

    abstract fun addLocation(location: BegleiterLocation)

    abstract fun addTourOverlay(handler: TourOverlayHandler)

    abstract fun setCurrentTime(currentTime: Long)

    abstract fun addCallbacks(callbacks: BegleiterCallbacks)

    abstract fun removeCallbacks(callbacks: BegleiterCallbacks)

    /**
     * The private constructor keeps other Kotlin code from building a proxy around an arbitrary
     * reference.
     */
    class CppProxy private constructor(private val nativeRef: Long) : Begleiter() {
        // Read by the assertion at the start of every forwarding method.
        private val destroyed: AtomicBoolean = AtomicBoolean(false)

        init {
            // A zero reference throws IllegalStateException from error, so a constructed proxy
            // never holds zero.
            if (nativeRef == 0L) {
                error("nativeRef is zero")
            } else {
                // Registration passes both this proxy and its reference to NativeObjectManager.
                NativeObjectManager.register(this, nativeRef)
            }
        }

        override fun getActiveTourId(): Long? {
            // A Kotlin assert fires only when JVM assertions are enabled; otherwise the call is
            // forwarded even if destroyed were set.
            assert(!destroyed.get())
            return native_getActiveTourId(nativeRef)
        }

        private external fun native_getActiveTourId(
            nativeRef: Long,
        ): Long?

        override fun getProgress(): BegleiterProgress {
            assert(!destroyed.get())
            return native_getProgress(nativeRef)
        }

        private external fun native_getProgress(
            nativeRef: Long,
        ): BegleiterProgress

        override fun getEstimate(
            fromProgress: Double,
            toProgress: Double,
        ): BegleiterEstimate {
            assert(!destroyed.get())
            return native_getEstimate(nativeRef, fromProgress, toProgress)
        }

        private external fun native_getEstimate(
            nativeRef: Long,
            fromProgress: Double,
            toProgress: Double,
        ): BegleiterEstimate

        override fun getWaypointListInfo(): BegleiterWaypointListInfo {
            assert(!destroyed.get())
            return native_getWaypointListInfo(nativeRef)
        }

        private external fun native_getWaypointListInfo(
            nativeRef: Long,
        ): BegleiterWaypointListInfo

        override fun getCockpitInfo(): BegleiterEstimate {
            assert(!destroyed.get())
            return native_getCockpitInfo(nativeRef)
        }

        private external fun native_getCockpitInfo(
            nativeRef: Long,
        ): BegleiterEstimate

        override fun stop() {
            assert(!destroyed.get())
            native_stop(nativeRef)
        }

        private external fun native_stop(
            nativeRef: Long,
        ): Unit

        // location may be null and is passed through as given; activeTourId is not validated here.
        override fun start(
            activeTourId: Long,
            location: BegleiterLocation?,
        ) {
            assert(!destroyed.get())
            native_start(nativeRef, activeTourId, location)
        }

        private external fun native_start(
            nativeRef: Long,
            activeTourId: Long,
            location: BegleiterLocation?,
        ): Unit

        override fun addLocation(location: BegleiterLocation) {
            assert(!destroyed.get())
            native_addLocation(nativeRef, location)
        }

        private external fun native_addLocation(
            nativeRef: Long,
            location: BegleiterLocation,
        ): Unit

        override fun addTourOverlay(handler: TourOverlayHandler) {
            assert(!destroyed.get())
            native_addTourOverlay(nativeRef, handler)
        }

        private external fun native_addTourOverlay(
            nativeRef: Long,
            handler: TourOverlayHandler,
        ): Unit

        override fun setCurrentTime(currentTime: Long) {
            assert(!destroyed.get())
            native_setCurrentTime(nativeRef, currentTime)
        }

        private external fun native_setCurrentTime(
            nativeRef: Long,
            currentTime: Long,
        ): Unit

        override fun addCallbacks(callbacks: BegleiterCallbacks) {
            // The same assert-then-forward pattern applies, with the listener object itself handed
            // to the native call.
            assert(!destroyed.get())
            native_addCallbacks(nativeRef, callbacks)
        }

        private external fun native_addCallbacks(
            nativeRef: Long,
            callbacks: BegleiterCallbacks,
        ): Unit

        override fun removeCallbacks(callbacks: BegleiterCallbacks) {
            assert(!destroyed.get())
            native_removeCallbacks(nativeRef, callbacks)
        }

        private external fun native_removeCallbacks(
            nativeRef: Long,
            callbacks: BegleiterCallbacks,
        ): Unit

        companion object {
            /**
             * Static entry point that takes a bare reference, so it can be called without a proxy
             * instance.
             */
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }

    companion object {
        /**
         * Static factory implemented natively; the TourDatabase is passed to it and a Begleiter
         * comes back.
         */
        @JvmStatic
        external fun create(tourDatabase: TourDatabase): Begleiter
    }
}
