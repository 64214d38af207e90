/*
 * Declares what a POI base layer handler can do and a proxy that carries each operation across JNI
 * to a native object. Callers hold a PoiBaseLayerHandler. A CppProxy wraps a non-zero native
 * handle, registers itself with Djinni's NativeObjectManager when built, and passes that handle to
 * a matching external native_ function on every call. Each call first asserts that the proxy is
 * not marked destroyed, and this check runs only when JVM assertions are enabled.
 */
package ch.admin.swisstopo.app.shared.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Selection takes a full data object, a stop id that may be null, or a numeric station id, while
 * unselectPoi keys on a feature identifier string rather than on the data object.
 */
abstract class PoiBaseLayerHandler {
    abstract fun getMetadata(): String

    abstract fun selectClosestStation(station: ClosestStationData)

    abstract fun selectPoi(poi: PoiBaseLayerData)

    abstract fun selectStationStop(sloid: String?)

    abstract fun selectStationStopsForStation(stationId: Long)

    abstract fun unselectPoi(poiFeatureIdentifier: String)

    abstract fun unselectStation(stationId: Long)

    abstract fun unselectStationStop()

    // Forwards every call to the native C++ implementation behind nativeRef.
    class CppProxy private constructor(
        private val nativeRef: Long
    ) : PoiBaseLayerHandler() {

        // Every override reads this flag before forwarding, and AtomicBoolean keeps that read
        // consistent across threads.
        private val destroyed = AtomicBoolean(false)

        init {
            // A zero handle points at no native object, so construction fails at once with
            // IllegalStateException instead of failing later inside a native call.
            if (nativeRef == 0L) error("nativeRef is zero")
            // Registration links this proxy to its native handle, so the native object can be
            // released through the companion's nativeDestroy once the proxy is no longer
            // reachable.
            NativeObjectManager.register(this, nativeRef)
        }

        override fun getMetadata(): String {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_getMetadata(this.nativeRef)
        }

        override fun selectClosestStation(station: ClosestStationData) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_selectClosestStation(this.nativeRef, station)
        }

        override fun selectPoi(poi: PoiBaseLayerData) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_selectPoi(this.nativeRef, poi)
        }

        override fun selectStationStop(sloid: String?) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_selectStationStop(this.nativeRef, sloid)
        }

        override fun selectStationStopsForStation(stationId: Long) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_selectStationStopsForStation(this.nativeRef, stationId)
        }

        override fun unselectPoi(poiFeatureIdentifier: String) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_unselectPoi(this.nativeRef, poiFeatureIdentifier)
        }

        override fun unselectStation(stationId: Long) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_unselectStation(this.nativeRef, stationId)
        }

        override fun unselectStationStop() {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_unselectStationStop(this.nativeRef)
        }

        private external fun native_getMetadata(nativeRef: Long): String

        private external fun native_selectClosestStation(nativeRef: Long, station: ClosestStationData)

        private external fun native_selectPoi(nativeRef: Long, poi: PoiBaseLayerData)

        private external fun native_selectStationStop(nativeRef: Long, sloid: String?)

        private external fun native_selectStationStopsForStation(nativeRef: Long, stationId: Long)

        private external fun native_unselectPoi(nativeRef: Long, poiFeatureIdentifier: String)

        private external fun native_unselectStation(nativeRef: Long, stationId: Long)

        private external fun native_unselectStationStop(nativeRef: Long)

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
