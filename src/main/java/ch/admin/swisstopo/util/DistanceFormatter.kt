package ch.admin.swisstopo.util

import android.content.Context
import app.util2.UnitFormatter
import java.text.DecimalFormat
import java.text.NumberFormat

/** Unit factors and number formats of the tour profile and the speed selector. */
object DistanceFormatter {
    private const val METERS_PER_MILE = 1609.344f
    private const val FEET_PER_METER = 3.28084f

    fun kilometersPerMeter(): Float = 0.001f

    fun milesPerMeter(): Float = 1f / METERS_PER_MILE

    fun feetPerMeter(): Float = FEET_PER_METER

    /** Axis labels: at most one decimal, none when whole. */
    fun distanceFormat(): NumberFormat = DecimalFormat("0.#")

    /** A factor such as a speed factor, with [decimals] decimals: "1.2 x". */
    fun formatValue(value: Float, decimals: Int): String = UnitFormatter.formatFactor(value, decimals)

    /** A speed in km/h in the chosen unit system: "4 km/h" or "2 mph". */
    fun formatAlternate(context: Context, metric: Boolean, speedKmh: Float): String =
        UnitFormatter.formatSpeed(context, metric, speedKmh)

    /** A distance in metres: "1.2 km" / "0.7 mi" (with a decimal when [forceDecimal]). */
    fun formatDistance(context: Context, meters: Double, metric: Boolean, forceDecimal: Boolean = false): String =
        UnitFormatter.formatDistance(context, meters, metric, forceDecimal)

    /** An ascent or descent in metres: "350 m" / "1148 ft". */
    fun formatAltitude(context: Context, meters: Double, metric: Boolean): String =
        UnitFormatter.formatAltitude(context, meters, metric).toString()

    /** A duration in seconds: "1 h 20 min". */
    fun formatDuration(context: Context, seconds: Double): String =
        UnitFormatter.formatDuration(context, seconds)
}
