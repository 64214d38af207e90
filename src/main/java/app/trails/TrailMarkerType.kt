package app.trails

/**
 * The marker icons of closed trails on the map: hiking, cycling, a closed path and a warning.
 * The overlay callbacks ask for a texture by this type.
 */
enum class TrailMarkerType {
    WANDERWEGE,
    VELOWEGE,
    CLOSED_PATH,
    WARNING,
}
