// Robolectric shadow serving the native statics of CoordinateSystemHelper (libswisstopo_app_shared)
// through StandinCoordinates.
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(CoordinateSystemHelper::class)
class ShadowCoordinateSystemHelper {
    companion object {
        @JvmStatic @Implementation fun lv95ToCh1903(coordinate: Lv95Coordinate) = StandinCoordinates.lv95ToCh1903(coordinate)
        @JvmStatic @Implementation fun lv95ToMgrs(coordinate: Lv95Coordinate) = StandinCoordinates.lv95ToMgrs(coordinate)
        @JvmStatic @Implementation fun lv95ToWgs84(coordinate: Lv95Coordinate) = StandinCoordinates.lv95ToWgs84(coordinate)
        @JvmStatic @Implementation fun wgs84ToLv95(coordinate: Wgs84Coordinate) = StandinCoordinates.wgs84ToLv95(coordinate)
        @JvmStatic @Implementation fun distance(start: Lv95Coordinate, end: Lv95Coordinate): Float = StandinCoordinates.distance(start, end).toFloat()
        @JvmStatic @Implementation fun distanceToLine(lineStart: Lv95Coordinate, lineEnd: Lv95Coordinate, point: Lv95Coordinate) =
            StandinCoordinates.distanceToLine(lineStart, lineEnd, point)
        @JvmStatic @Implementation fun wgs84ToMap(coordinate: Wgs84Coordinate) = StandinCoordinates.wgs84ToMap(coordinate)
        @JvmStatic @Implementation fun mapToLv95(coordinate: MapCoordinate) = StandinCoordinates.mapToLv95(coordinate)
        @JvmStatic @Implementation fun lv95ToMap(coordinate: Lv95Coordinate) = StandinCoordinates.lv95ToMap(coordinate)
        @JvmStatic @Implementation fun parseAnyFormatAndReturnLv95(input: String) = StandinCoordinates.parseAnyFormatAndReturnLv95(input)
        @JvmStatic @Implementation fun wgs84ToLv95Altitude(coordinate: Wgs84Coordinate, altitudeWgs84: Float) =
            StandinCoordinates.wgs84ToLv95Altitude(coordinate, altitudeWgs84)
        /** Legacy map units are LV95 metres. */
        @JvmStatic @Implementation fun mapLengthInMeters(mapLength: Float): Float = mapLength
        @JvmStatic @Implementation fun meterInMapLength(meters: Float): Float = meters
        @JvmStatic @Implementation fun formatWgs84(coordinate: Wgs84Coordinate) = StandinCoordinates.formatWgs84(coordinate)
        @JvmStatic @Implementation fun formatWgs84Twoline(coordinate: Wgs84Coordinate) = StandinCoordinates.formatWgs84Twoline(coordinate)
        /** Swisstopo zoom levels are the legacy map's zoom levels. */
        @JvmStatic @Implementation fun zoomSwisstopoToMap(zoomSwisstopo: Int): Float = zoomSwisstopo.toFloat()
        @JvmStatic @Implementation fun zoomSwisstopoSearchToSwisstopoMap(searchZoom: Int): Int = searchZoom
    }
}
