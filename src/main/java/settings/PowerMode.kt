package settings

import app.location2.LocationPriority

/**
 * Normal operation, or the battery-saving mode; the first entry is the default.
 */
enum class PowerMode(val priority: LocationPriority) {
    NORMAL(LocationPriority.HIGH),
    LOW(LocationPriority.LOW),
}
