/*
 * Formats and converts coordinates between LV95 (EPSG:2056) and WGS84 (EPSG:4326) for display and
 * map use. The formatters build text. formatForCoordinateSystem chooses LV95 or WGS84 from the
 * coordinate system stored in AppPreferences. The remaining functions turn platform Locations and
 * backend coordinates into map Coord types.
 */
package app.extensions

import android.content.Context
import android.location.Location
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import app.storage.AppPreferences
import settings.CoordinateSystem
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.round
import ch.admin.swisstopo.net.model.location.Lv95Coordinate as BackendLV95Coordinate

/**
 * Prints whole numbers with grouped thousands and drops the fraction. For example, east 2600000.4
 * gives "2 600 000" with the default delimiters.
 */
fun Lv95Coordinate.formatLv95(coordDelimiter: Char = '\n', groupDelimiter: Char = ' '): String {
    val formatSymbols = DecimalFormatSymbols().apply { groupingSeparator = groupDelimiter }
    val decimalFormat = DecimalFormat("#,###", formatSymbols)
    return decimalFormat.format(east) + coordDelimiter + decimalFormat.format(north)
}

fun Wgs84Coordinate.formatWgs84(coordDelimiter: Char = '\n', paddedToLength: Boolean = false): String {
    val decimalFormat = DecimalFormat("0.00000")

    // Both values get five decimals; the hemisphere letter comes from a strict greater-than-zero
    // check.
    var latString = decimalFormat.format(latitude) + if (latitude > 0) "°N" else "°S"
    var lonString = decimalFormat.format(longitude) + if (longitude > 0) "°E" else "°W"

    // Pads the shorter string on the left with figure spaces (U+2007, digit width) so both lines
    // align right. For example, "7.45000°E" gets one figure space against "46.95000°N".
    if (paddedToLength) {
        val maxLength = max(latString.length, lonString.length)

        val latPaddingNum = maxLength - latString.length
        val lonPaddingNum = maxLength - lonString.length

        if (latPaddingNum > 0) {
            latString = "\u2007".repeat(latPaddingNum) + latString
        }

        if (lonPaddingNum > 0) {
            lonString = "\u2007".repeat(lonPaddingNum) + lonString
        }
    }

    // returns "48.22820°N\n16.34200°E"
    return latString + coordDelimiter + lonString
}

fun BackendLV95Coordinate.formatForCoordinateSystem(context: Context): String {
    val coordinateSystem = AppPreferences.getInstance(context).coordinateSystem
    return when (coordinateSystem) {
        CoordinateSystem.LV95 -> {
            // Uses apostrophe grouping, up to two decimals and a comma between values, e.g.
            // "2'600'000, 1'200'000".
            val formatSymbols = DecimalFormatSymbols().apply { groupingSeparator = '\'' }
            val decimalFormat = DecimalFormat("#,###.##", formatSymbols)
            decimalFormat.format(east) + ", " + decimalFormat.format(north)
        }

        CoordinateSystem.WGS84 -> {
            // Converts through the legacy LV95 type so that CoordinateSystemHelper can produce the
            // WGS84 text.
            val coordinate = BackendLV95Coordinate.toLegacy(this)
            CoordinateSystemHelper.formatWgs84(CoordinateSystemHelper.lv95ToWgs84(coordinate))
        }
    }
}

fun Location.roundCoordinates(): Location {
    val location = Location(this)

    // rounds to steps of 1/200 degree
    val scale = 10.0.pow(2) * 2

    // The scale is 100 × 2 = 200, so values snap to the nearest 0.005°. For example, 46.9481 × 200
    // = 9389.62 rounds to 9390, giving 46.95. The copy keeps all other fields and the receiver
    // stays unchanged.
    val roundedLatitude = round(latitude * scale) / scale
    val roundedLongitude = round(longitude * scale) / scale

    location.latitude = roundedLatitude
    location.longitude = roundedLongitude

    return location
}

/**
 * Coord takes x as longitude, y as latitude and z as altitude.
 */
fun Location.toCoord(): Coord =
    Coord(CoordinateSystemIdentifiers.EPSG4326(), longitude, latitude, altitude)

/**
 * A zero-size rectangle with both corners on the same point.
 */
fun Coord.toRectCoord(): RectCoord = RectCoord(this, this)

/**
 * A missing elevation becomes 0.0 before the EPSG:2056 to EPSG:4326 conversion.
 */
fun BackendLV95Coordinate.toEpsg4326Coord(): Coord {
    val cchi = CoordinateConversionHelperInterface.independentInstance()
    return cchi.convert(
        CoordinateSystemIdentifiers.EPSG4326(),
        Coord(CoordinateSystemIdentifiers.EPSG2056(), east, north, elevation ?: 0.0),
    )
}
