/*
 * Gives Kotlin a handle on a natively implemented router that computes routes between two
 * coordinates and accepts prefetch requests for a single coordinate. Two static factories build
 * it, one from a GarroVanConfig and one from an ElevationProvider, and the instance can be passed
 * to the GarroVanLayerInterface factories or to setRoutingInterface. CppProxy forwards each call,
 * after asserting its destroyed flag, to a private external function that takes the stored native
 * pointer first.
 */
package io.ralmetra.garrovan.garrovan

import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import java.util.concurrent.atomic.AtomicBoolean

abstract class GarroVanRoutingInterface {
    companion object {
        /**
         * Both factories accept a null argument and may return null, so the result must be
         * checked.
         */
        @JvmStatic
        external fun create(config: GarroVanConfig?): GarroVanRoutingInterface?

        @JvmStatic
        external fun createDirectRouter(elevationProvider: ElevationProvider?): GarroVanRoutingInterface?
    }

    abstract fun prefetch(coord: Coord)

    /**
     * cancel takes no arguments; which pending work it stops is decided natively.
     */
    abstract fun cancel()

    /**
     * A blocking call from Kotlin's view: the calling thread waits for the native function and
     * gets back a GarroVanRoutingResult or null. Each endpoint has its own snapping distance, and
     * both are forwarded unchanged.
     */
    abstract fun routeBetween(
        start: Coord,
        end: Coord,
        startSnappingDistance: Double,
        endSnappingDistance: Double,
        tourType: GarroVanTourType,
    ): GarroVanRoutingResult?

    abstract fun setPauseSmartRouting(pauseSmartRouting: Boolean)

    abstract fun setGarroVanAlgorithm(algorithm: GarroVanAlgorithm)

    /**
     * The provider comes back nullable.
     */
    abstract fun getElevationProvider(): ElevationProvider?

    class CppProxy private constructor(
        private val nativeRef: Long,
    ) : GarroVanRoutingInterface() {
        private val destroyed = AtomicBoolean(false)

        init {
            // Same zero-pointer check and registration as the layer proxy: a zero pointer fails
            // here before registration.
            check(nativeRef != 0L) { "nativeRef is zero" }
            NativeObjectManager.register(this, nativeRef)
        }

        override fun prefetch(coord: Coord) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_prefetch(nativeRef, coord)
        }

        override fun cancel() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_cancel(nativeRef)
        }

        override fun routeBetween(
            start: Coord,
            end: Coord,
            startSnappingDistance: Double,
            endSnappingDistance: Double,
            tourType: GarroVanTourType,
        ): GarroVanRoutingResult? {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_routeBetween(nativeRef, start, end, startSnappingDistance, endSnappingDistance, tourType)
        }

        override fun setPauseSmartRouting(pauseSmartRouting: Boolean) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setPauseSmartRouting(nativeRef, pauseSmartRouting)
        }

        override fun setGarroVanAlgorithm(algorithm: GarroVanAlgorithm) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setGarroVanAlgorithm(nativeRef, algorithm)
        }

        override fun getElevationProvider(): ElevationProvider? {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getElevationProvider(nativeRef)
        }

        private external fun native_prefetch(_nativeRef: Long, coord: Coord?)

        private external fun native_cancel(_nativeRef: Long)

        private external fun native_routeBetween(
            _nativeRef: Long,
            start: Coord?,
            end: Coord?,
            startSnappingDistance: Double,
            endSnappingDistance: Double,
            tourType: GarroVanTourType?,
        ): GarroVanRoutingResult?

        private external fun native_setPauseSmartRouting(_nativeRef: Long, pauseSmartRouting: Boolean)

        private external fun native_setGarroVanAlgorithm(
            _nativeRef: Long,
            algorithm: GarroVanAlgorithm?,
        )

        private external fun native_getElevationProvider(_nativeRef: Long): ElevationProvider?

        companion object {
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }
    }
}
