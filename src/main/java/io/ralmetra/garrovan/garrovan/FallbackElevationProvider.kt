/*
 * Native elevation lookup built from a FallbackElevationProviderDatasource, shaped the same way as
 * ElevationProvider and accepted by its create as the optional fallback. Calls go through
 * CppProxy, which holds the native handle and forwards getElevationAt with it.
 */
package io.ralmetra.garrovan.garrovan

import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import java.util.concurrent.atomic.AtomicBoolean

abstract class FallbackElevationProvider() {
    abstract fun getElevationAt(coordinate: Coord): Double?


    companion object {
        @JvmStatic
        external fun create(datasource: FallbackElevationProviderDatasource): FallbackElevationProvider
    }

    class CppProxy private constructor(private val nativeRef: Long) : FallbackElevationProvider() {
        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override fun `getElevationAt`(coordinate: Coord): Double? {
            // This guard runs only with JVM assertions enabled; otherwise the call goes to native
            // code without the check.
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
