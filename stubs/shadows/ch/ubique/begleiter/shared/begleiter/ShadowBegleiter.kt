// Robolectric shadows serving the native statics of libbegleiter: Begleiter.create and
// BegleiterCoordinateSystemHelper (LV95/WGS84 through the map engine stand-in's formulas).
package ch.ubique.begleiter.shared.begleiter

import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import kotlin.math.hypot

@Implements(Begleiter::class)
class ShadowBegleiter {
    companion object {
        @JvmStatic @Implementation fun create(databasePath: String): Begleiter? = StandinBegleiter(databasePath)
    }
}

@Implements(BegleiterCoordinateSystemHelper::class)
class ShadowBegleiterCoordinateSystemHelper {
    companion object {
        private val conv get() = CoordinateConversionHelperInterface.independentInstance()

        @JvmStatic @Implementation
        fun distance(start: BegleiterLv95Coordinate, end: BegleiterLv95Coordinate): Float = hypot(end.east - start.east, end.north - start.north).toFloat()

        @JvmStatic @Implementation
        fun lv95ToWgs84(coordinate: BegleiterLv95Coordinate): BegleiterWgs84Coordinate {
            val c = conv.convert(CoordinateSystemIdentifiers.EPSG4326(), Coord(CoordinateSystemIdentifiers.EPSG2056(), coordinate.east, coordinate.north, 0.0))
            return BegleiterWgs84Coordinate(c.y, c.x)
        }

        @JvmStatic @Implementation
        fun wgs84ToLv95(coordinate: BegleiterWgs84Coordinate): BegleiterLv95Coordinate {
            val c = conv.convert(CoordinateSystemIdentifiers.EPSG2056(), Coord(CoordinateSystemIdentifiers.EPSG4326(), coordinate.longitude, coordinate.latitude, 0.0))
            return BegleiterLv95Coordinate(c.x, c.y)
        }
    }
}
