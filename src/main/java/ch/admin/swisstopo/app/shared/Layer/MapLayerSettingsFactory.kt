/*
 * Exposes layer lookups and per-topic settings that are computed in native code and reached
 * through JNI external functions. The companion functions are static and need no instance. Each
 * maps a layer, a layer name or a topic to keys, identifiers or settings. Nullable return types
 * let a lookup yield no value. CppProxy wraps a native handle and registers it with Djinni's
 * NativeObjectManager.
 */
package ch.admin.swisstopo.app.shared.Layer

import com.snapchat.djinni.NativeObjectManager

import java.util.concurrent.atomic.AtomicBoolean

abstract class MapLayerSettingsFactory {

	companion object {
		@JvmStatic
		external fun welleniaLayerBodId(
				layer: MapLayer,
		): String

		@JvmStatic
		external fun backgroundLayerFromName(
				layerName: String,
		): BackgroundMapLayer?

		@JvmStatic
		external fun backgroundLayerTitleKey(
				layer: BackgroundMapLayer,
		): String

		@JvmStatic
		external fun backgroundLegendId(
				layer: BackgroundMapLayer,
		): String?

		@JvmStatic
		external fun layerTitleKey(
				layer: MapLayer,
		): String

		@JvmStatic
		external fun layerWmtsId(
				layer: MapLayer,
		): String?

		@JvmStatic
		external fun legendId(
				layer: MapLayer,
		): String?

		@JvmStatic
		external fun mapLayerFromName(
				layerName: String,
		): MapLayer?

		@JvmStatic
		external fun mapLayerSettings(
				topic: MapTopic,
		): MapLayerSettings

		@JvmStatic
		external fun permalinkBackgroundWmtsId(
				layer: BackgroundMapLayer,
		): String?
	}

	class CppProxy private constructor(
		private val nativeRef: Long
	) : MapLayerSettingsFactory() {
		private val destroyed = AtomicBoolean(false)

		init {
			// A zero handle is rejected before registration, so a proxy never wraps a null native
			// pointer.
			if (nativeRef == 0L) {
				throw IllegalStateException("nativeRef is zero")
			}
			NativeObjectManager.register(this, nativeRef)
		}

		companion object {
			@JvmStatic
			external fun nativeDestroy(
					nativeRef: Long,
			)
		}
	}
}
