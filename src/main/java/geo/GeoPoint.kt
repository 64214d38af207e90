package geo

/**
 * WGS84 position in degrees.
 */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double
)
