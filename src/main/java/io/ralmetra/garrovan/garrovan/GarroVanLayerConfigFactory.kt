/*
 * Gives Kotlin static access to natively built Tiled2dMapLayerConfig values. Each factory takes a
 * URL template and vector settings; one config covers all zoom levels, the other a single zoom
 * level picked by an Int identifier. CppProxy only wraps a native pointer and declares no methods
 * of its own.
 */
package io.ralmetra.garrovan.garrovan

import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.layers.tiled.Tiled2dMapLayerConfig
import io.ralmetra.mapscore.shared.map.layers.tiled.Tiled2dMapVectorSettings
import java.util.concurrent.atomic.AtomicBoolean

abstract class GarroVanLayerConfigFactory {
    companion object {
        @JvmStatic
        external fun swissLayerConfigForAllZoomLevels(
            urlTemplate: String,
            vectorSettings: Tiled2dMapVectorSettings,
        ): Tiled2dMapLayerConfig

        @JvmStatic
        external fun swissLayerConfigForZoomLevel(
            urlTemplate: String,
            vectorSettings: Tiled2dMapVectorSettings,
            zoomLevelIdentifier: Int,
        ): Tiled2dMapLayerConfig
    }

    class CppProxy private constructor(
        private val nativeRef: Long,
    ) : GarroVanLayerConfigFactory() {
        private val destroyed = AtomicBoolean(false)

        init {
            // check throws IllegalStateException on a zero pointer before it is registered with
            // NativeObjectManager, which ties the native object's release to this proxy.
            check(nativeRef != 0L) { "nativeRef is zero" }
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }
    }
}
