/*
 * Declares daylight queries and forwards them to native code: the nested CppProxy keeps a native
 * handle and passes it first to each external call. Its private constructor means proxies are
 * built by native code, reached through create with an elevation datasource.
 */
package ch.admin.swisstopo.app.shared.daylight

import com.snapchat.djinni.NativeObjectManager

import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.garrovan.garrovan.FallbackElevationProviderDatasource

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

abstract class DaylightManager {
    /**
     * Get daylight information for a specific coordinate, altitude and timestamp.
     */
    abstract fun getDaylight(coordinate: Coord, altitude: Double, timestamp: Date): Daylight?

    /**
     * Indicate whether the sun is visible from the given observer position.
     */
    abstract fun isSunVisible(observer: Coord, timestamp: Date, useElevation: Boolean): Coord?

    class CppProxy private constructor(private val nativeRef: Long) : DaylightManager() {
        private val destroyed = AtomicBoolean(false)

        // A zero handle is rejected before registration, so every proxy refers to a native object.
        init {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            /**
             * JvmStatic makes this a static method on CppProxy, which is how the native symbol is
             * bound to it.
             */
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        override fun getDaylight(coordinate: Coord, altitude: Double, timestamp: Date): Daylight? {
            // Only checked when JVM assertions are enabled; otherwise the call proceeds whatever
            // the flag holds.
            assert(!destroyed.get())
            return native_getDaylight(nativeRef, coordinate, altitude, timestamp)
        }

        private external fun native_getDaylight(_nativeRef: Long, coordinate: Coord, altitude: Double, timestamp: Date): Daylight?

        override fun isSunVisible(observer: Coord, timestamp: Date, useElevation: Boolean): Coord? {
            assert(!destroyed.get())
            return native_isSunVisible(nativeRef, observer, timestamp, useElevation)
        }

        private external fun native_isSunVisible(_nativeRef: Long, observer: Coord, timestamp: Date, useElevation: Boolean): Coord?
    }

    /**
     * create may return null, so callers must check the result before using the manager.
     */
    companion object {
        /**
         * Create a daylight manager.
         */
        @JvmStatic
        external fun create(datasource: FallbackElevationProviderDatasource): DaylightManager?
    }
}
