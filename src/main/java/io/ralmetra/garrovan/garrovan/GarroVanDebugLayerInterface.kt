/*
 * Debug map layer built over a GarroVanRoutingInterface. The static create ties it to a routing
 * instance and a set of callbacks. The CppProxy forwards every call, along with its native handle,
 * to the native layer. Vector tile data is fed in one tile at a time by x, y and zoom, and drawing
 * is tuned by point scales and tile visibility set per graph type. asLayerInterface hands out the
 * map layer itself.
 */
package io.ralmetra.garrovan.garrovan

import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.LayerInterface
import io.ralmetra.mapscore.shared.map.loader.DataLoaderResult
import java.util.concurrent.atomic.AtomicBoolean

abstract class GarroVanDebugLayerInterface() {
    abstract fun reset()

    /**
     * x, y and zoom name the tile that the loaded data belongs to.
     */
    abstract fun addVectorTileData(data: DataLoaderResult, x: Int, y: Int, zoom: Int);

    /**
     * One scale per graph type, in the order complete, routing, highway, matching
     * GarroVanGraphType.
     */
    abstract fun setPointScales(complete: Float, routing: Float, highway: Float);

    /**
     * Flags follow the same complete, routing, highway order as setPointScales, one per
     * GarroVanGraphType value.
     */
    abstract fun setTilesVisibility(complete: Boolean, routing: Boolean, highway: Boolean);

    /**
     * The result is nullable, so callers check for null before adding it to a map.
     */
    abstract fun asLayerInterface(): LayerInterface?


    companion object {
        @JvmStatic
        external fun create(garroVanRoutingInterface: GarroVanRoutingInterface, callbacks: GarroVanDebugLayerCallbacks): GarroVanDebugLayerInterface
    }

    class CppProxy private constructor(private val nativeRef: Long) : GarroVanDebugLayerInterface() {
        private val destroyed = AtomicBoolean(false)

        init {
            // Building a proxy over a zero handle throws before registration, so every live proxy
            // carries a nonzero native reference.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override fun `reset`() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return `native_reset`(nativeRef)
        }
        private external fun `native_reset`(_nativeRef: Long)

        override fun `addVectorTileData`(data: DataLoaderResult, x: Int, y: Int, zoom: Int) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return `native_addVectorTileData`(nativeRef, data, x, y, zoom)
        }
        private external fun `native_addVectorTileData`(_nativeRef: Long, data: DataLoaderResult, x: Int, y: Int, zoom: Int)

        override fun `setPointScales`(complete: Float, routing: Float, highway: Float) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return `native_setPointScales`(nativeRef, complete, routing, highway)
        }
        private external fun `native_setPointScales`(_nativeRef: Long, complete: Float, routing: Float, highway: Float)

        override fun `setTilesVisibility`(complete: Boolean, routing: Boolean, highway: Boolean) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return `native_setTilesVisibility`(nativeRef, complete, routing, highway)
        }
        private external fun `native_setTilesVisibility`(_nativeRef: Long, complete: Boolean, routing: Boolean, highway: Boolean)

        override fun `asLayerInterface`(): LayerInterface? {
            // Each override asserts first and then forwards its arguments with nativeRef; the
            // assertion is checked only when JVM assertions are enabled.
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return `native_asLayerInterface`(nativeRef)
        }
        private external fun `native_asLayerInterface`(_nativeRef: Long): LayerInterface

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }

}
