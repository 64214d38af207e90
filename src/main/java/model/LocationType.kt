package model

/**
 * Kind of a transit location (Location.type).
 */
enum class LocationType {
    STATION,
    UNKNOWN
}
