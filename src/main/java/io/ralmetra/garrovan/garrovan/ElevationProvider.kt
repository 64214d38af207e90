/*
 * Kotlin face of a native elevation lookup. The static create builds one from tile loaders, a
 * remote layer config, a decoder and an optional fallback provider, and returns it as a CppProxy.
 * That proxy's getElevationAt forwards each coordinate to native code together with its handle. A
 * null result is passed straight through to the caller.
 */
package io.ralmetra.garrovan.garrovan

import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.layers.tiled.Tiled2dMapLayerConfig
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface
import java.util.concurrent.atomic.AtomicBoolean

abstract class ElevationProvider() {
    abstract fun getElevationAt(coordinate: Coord): Double?


    companion object {
        @JvmStatic
        external fun create(loaders: ArrayList<LoaderInterface>, remoteConfig: Tiled2dMapLayerConfig, decoder: ElevationDataDecoder, fallbackProvider: FallbackElevationProvider?): ElevationProvider
    }

    class CppProxy private constructor(private val nativeRef: Long) : ElevationProvider() {
        private val destroyed = AtomicBoolean(false)

        init {
            // A zero handle is rejected before registration, so no proxy exists without a native
            // object behind it.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override fun `getElevationAt`(coordinate: Coord): Double? {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return `native_getElevationAt`(nativeRef, coordinate)
        }
        private external fun `native_getElevationAt`(_nativeRef: Long, coordinate: Coord): Double?

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }

}
