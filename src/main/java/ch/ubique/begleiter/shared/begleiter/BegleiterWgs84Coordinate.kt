package ch.ubique.begleiter.shared.begleiter

/**
 * Represents degrees latitude/longitude on the WGS84 ellipsoid.
 *
 * @property latitude latitude in degrees.
 * @property longitude longitude in degrees.
 */
public data class BegleiterWgs84Coordinate(
    public var latitude: Double,
    public var longitude: Double,
)
