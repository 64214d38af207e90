// Robolectric shadow serving the native statics of SwisstopoConfigFactory (libswisstopo_app_shared):
// the legacy map's configuration (the LV95 extent of the swisstopo map; legacy map units are LV95
// metres, zoom levels those of the LV95 WMTS grid) and the last year of the aerial-image time series.
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.LegacyMapConfig
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Calendar

class StandinLegacyMapConfig : LegacyMapConfig() {
    override val mapWidth: Int get() = RIGHT - LEFT
    override val mapHeight: Int get() = TOP - BOTTOM
    override val minZoom: Float get() = 0f
    override val maxZoom: Float get() = 28f
    override fun getBoundsLeft(extended: Boolean) = LEFT - if (extended) MARGIN else 0
    override fun getBoundsRight(extended: Boolean) = RIGHT + if (extended) MARGIN else 0
    override fun getBoundsTop(extended: Boolean) = TOP + if (extended) MARGIN else 0
    override fun getBoundsBottom(extended: Boolean) = BOTTOM - if (extended) MARGIN else 0

    private companion object {
        const val LEFT = 2_420_000
        const val RIGHT = 2_900_000
        const val TOP = 1_350_000
        const val BOTTOM = 1_030_000
        const val MARGIN = 50_000
    }
}

@Implements(SwisstopoConfigFactory::class)
class ShadowSwisstopoConfigFactory {
    companion object {
        /** Aerial images of a year are published in the following year. */
        @JvmStatic @Implementation
        fun zeitreiseLuftbilderDynamicEndYear(): Int =
            maxOf(ZeitreiseLuftbilderConfig.END_YEAR, Calendar.getInstance().get(Calendar.YEAR) - 1)

        @JvmStatic @Implementation
        fun createSwisstopoMapConfig(): LegacyMapConfig = StandinLegacyMapConfig()
    }
}
