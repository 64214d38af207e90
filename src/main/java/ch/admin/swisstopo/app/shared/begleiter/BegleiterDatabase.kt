/*
 * Declares a natively backed store of tracks and location fixes, whose CppProxy forwards each call
 * to a private external function along with the native reference. The external create factory
 * takes a path string. startTrack takes an optional tour id and returns a Long. stopTrack,
 * getStartTime, addLocation, getRawLocations and setDebugRouteDescription take a track id, while
 * bulkInsertLocations and getTracks take a tour id. The proxy follows Begleiter.CppProxy: it
 * rejects a zero reference, registers with NativeObjectManager and asserts its destroyed flag
 * before each call.
 */
package ch.admin.swisstopo.app.shared.begleiter

import ch.ubique.begleiter.shared.begleiter.BegleiterTrack
import com.snapchat.djinni.NativeObjectManager
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class BegleiterDatabase {
    /**
     * Locations are passed as a java.util.ArrayList, the same list type the external signature
     * declares.
     */
    abstract fun bulkInsertLocations(tourId: Long, begleiterLocations: ArrayList<BegleiterLocation>)

    /**
     * A null tourId is allowed, and the returned Long comes straight from the native call without
     * any check.
     */
    abstract fun startTrack(tourId: Long?): Long

    abstract fun stopTrack(trackId: Long)

    abstract fun getStartTime(trackId: Long): Long

    abstract fun addLocation(location: BegleiterLocation, trackId: Long)

    /**
     * A null tourId is forwarded unchanged, and the returned list is whatever the native call
     * produces.
     */
    abstract fun getTracks(tourId: Long?): ArrayList<BegleiterTrack>

    abstract fun getRawLocations(trackId: Long): ArrayList<BegleiterLocation>

    abstract fun deleteTrack(tourId: Long)

    abstract fun setDebugRouteDescription(trackId: Long, description: String)

    class CppProxy private constructor(private val nativeRef: Long) : BegleiterDatabase() {
        private val destroyed: AtomicBoolean = AtomicBoolean(false)

        // The guard matches Begleiter.CppProxy: a zero reference throws IllegalStateException
        // before any registration.
        init {
            if (nativeRef == 0L) {
                error("nativeRef is zero")
            } else {
                NativeObjectManager.register(this, nativeRef)
            }
        }

        override fun bulkInsertLocations(tourId: Long, begleiterLocations: ArrayList<BegleiterLocation>) {
            // Effective only with JVM assertions enabled; the call is forwarded in either case
            // when the flag is unset.
            assert(!destroyed.get())
            native_bulkInsertLocations(nativeRef, tourId, begleiterLocations)
        }

        // nativeRef comes first, as in every other external function here, followed by the list
        // under the name locations.
        private external fun native_bulkInsertLocations(
            nativeRef: Long,
            tourId: Long,
            locations: ArrayList<BegleiterLocation>,
        ): Unit

        override fun startTrack(tourId: Long?): Long {
            assert(!destroyed.get())
            return native_startTrack(nativeRef, tourId)
        }

        private external fun native_startTrack(
            nativeRef: Long,
            tourId: Long?,
        ): Long

        override fun stopTrack(trackId: Long) {
            assert(!destroyed.get())
            native_stopTrack(nativeRef, trackId)
        }

        private external fun native_stopTrack(
            nativeRef: Long,
            trackId: Long,
        ): Unit

        override fun getStartTime(trackId: Long): Long {
            assert(!destroyed.get())
            return native_getStartTime(nativeRef, trackId)
        }

        private external fun native_getStartTime(
            nativeRef: Long,
            trackId: Long,
        ): Long

        override fun addLocation(location: BegleiterLocation, trackId: Long) {
            assert(!destroyed.get())
            native_addLocation(nativeRef, location, trackId)
        }

        private external fun native_addLocation(
            nativeRef: Long,
            location: BegleiterLocation,
            trackId: Long,
        ): Unit

        override fun getTracks(tourId: Long?): ArrayList<BegleiterTrack> {
            assert(!destroyed.get())
            return native_getTracks(nativeRef, tourId)
        }

        private external fun native_getTracks(
            nativeRef: Long,
            tourId: Long?,
        ): ArrayList<BegleiterTrack>

        override fun getRawLocations(trackId: Long): ArrayList<BegleiterLocation> {
            assert(!destroyed.get())
            return native_getRawLocations(nativeRef, trackId)
        }

        private external fun native_getRawLocations(
            nativeRef: Long,
            trackId: Long,
        ): ArrayList<BegleiterLocation>

        override fun deleteTrack(tourId: Long) {
            assert(!destroyed.get())
            native_deleteTrack(nativeRef, tourId)
        }

        private external fun native_deleteTrack(
            nativeRef: Long,
            tourId: Long,
        ): Unit

        override fun setDebugRouteDescription(trackId: Long, description: String) {
            assert(!destroyed.get())
            native_setDebugRouteDescription(nativeRef, trackId, description)
        }

        private external fun native_setDebugRouteDescription(
            nativeRef: Long,
            trackId: Long,
            description: String,
        ): Unit

        companion object {
            /**
             * Takes a raw reference, so native cleanup can run without a proxy instance.
             */
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }

    companion object {
        /**
         * The path string is handed to the native factory unchanged.
         */
        @JvmStatic
        external fun create(path: String): BegleiterDatabase
    }
}
