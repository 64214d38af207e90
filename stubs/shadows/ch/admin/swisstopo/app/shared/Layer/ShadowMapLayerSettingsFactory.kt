// Robolectric shadow serving the native statics of MapLayerSettingsFactory (libswisstopo_app_shared)
// through StandinLayerCatalogue.
package ch.admin.swisstopo.app.shared.Layer

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MapLayerSettingsFactory::class)
class ShadowMapLayerSettingsFactory {
    companion object {
        @JvmStatic @Implementation fun welleniaLayerBodId(layer: MapLayer): String? = StandinLayerCatalogue.welleniaBodId(layer)
        @JvmStatic @Implementation fun backgroundLayerFromName(layerName: String): BackgroundMapLayer? = StandinLayerCatalogue.backgroundFromName(layerName)
        @JvmStatic @Implementation fun backgroundLayerTitleKey(layer: BackgroundMapLayer): String = StandinLayerCatalogue.titleKey(layer)
        @JvmStatic @Implementation fun backgroundLegendId(layer: BackgroundMapLayer): String? = StandinLayerCatalogue.legendId(layer)
        @JvmStatic @Implementation fun layerTitleKey(layer: MapLayer): String = StandinLayerCatalogue.titleKey(layer)
        @JvmStatic @Implementation fun layerWmtsId(layer: MapLayer): String? = StandinLayerCatalogue.wmtsId(layer)
        @JvmStatic @Implementation fun legendId(layer: MapLayer): String? = StandinLayerCatalogue.legendId(layer)
        @JvmStatic @Implementation fun mapLayerFromName(layerName: String): MapLayer? = StandinLayerCatalogue.layerFromName(layerName)
        @JvmStatic @Implementation fun mapLayerSettings(topic: MapTopic): MapLayerSettings = StandinLayerCatalogue.settings(topic)
        @JvmStatic @Implementation fun permalinkBackgroundWmtsId(layer: BackgroundMapLayer): String? = StandinLayerCatalogue.wmtsId(layer)
    }
}
