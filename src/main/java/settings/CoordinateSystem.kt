package settings

/**
 * The coordinate system positions are shown in; the first entry is the default.
 */
enum class CoordinateSystem {
    LV95,
    WGS84,
}
