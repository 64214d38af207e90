/*
 * Turns the map's current center into an Android Location. The stored position is in the Swiss
 * EPSG:2056 system, is converted to WGS84 (EPSG:4326) and is wrapped in a Location with provider
 * "map". Only latitude and longitude are set.
 */
package poi

import android.location.Location
import app.map.MapViewController
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers

internal fun getLocation(mapViewController: MapViewController): Location {
    return mapViewController.toLocation()
}

private fun MapViewController.toLocation(): Location {
    val storedMapPosition = getMapPositionAndZoom()
    val mapCoordinateSystemEPSG2056 = Coord(
        CoordinateSystemIdentifiers.EPSG2056(),
        storedMapPosition.epsg2056X,
        storedMapPosition.epsg2056Y,
        0.0
    )
    // convert to WGS84 (EPSG:4326)
    val mapCoordinateSystem: Coord = CoordinateConversionHelperInterface.independentInstance().convert(
        CoordinateSystemIdentifiers.EPSG4326(),
        mapCoordinateSystemEPSG2056
    )
    val location = Location("map")
    // After the conversion, y holds the latitude and x the longitude.
    location.latitude = mapCoordinateSystem.y
    location.longitude = mapCoordinateSystem.x
    return location
}
