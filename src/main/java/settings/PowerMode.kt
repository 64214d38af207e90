package settings

import app.location2.LocationPriority
import app.map.MapRenderSettings

/**
 * Normal operation, or the battery-saving mode; the first entry is the default.
 */
enum class PowerMode(val priority: LocationPriority) {
    NORMAL(LocationPriority.HIGH),
    LOW(LocationPriority.LOW);

    /** The map's render settings in this mode: the low mode draws at a lower frame rate. */
    fun mapSettings(): MapRenderSettings = MapRenderSettings(
        frameRate = if (this == LOW) MapRenderSettings.LOW_POWER_FRAME_RATE else MapRenderSettings.DEFAULT_FRAME_RATE
    )
}
