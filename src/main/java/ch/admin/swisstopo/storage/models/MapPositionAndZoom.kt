/*
 * Stores a map position as EPSG:2056 (Swiss LV95) x and y plus a zoom value. The secondary
 * constructor takes a Coord in any system and converts it to EPSG:2056, using x and y from the
 * result.
 */
package ch.admin.swisstopo.storage.models

import com.squareup.moshi.JsonClass
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers

@JsonClass(generateAdapter = true)
data class MapPositionAndZoom(val epsg2056X: Double, val epsg2056Y: Double, val zoom: Double) {

    constructor(coord: Coord, zoom: Double) : this(
        CoordinateConversionHelperInterface.independentInstance()
            .convert(CoordinateSystemIdentifiers.EPSG2056(), coord).x,
        CoordinateConversionHelperInterface.independentInstance()
            .convert(CoordinateSystemIdentifiers.EPSG2056(), coord).y,
        zoom
    )
}
