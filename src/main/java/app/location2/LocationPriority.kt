package app.location2

/**
 * How eagerly location updates are requested: HIGH for the usual 5 s interval, LOW for the
 * battery-saving power mode.
 */
enum class LocationPriority {
    HIGH,
    LOW,
}
