/*
 * Turns raw measurements (speeds, byte counts, distances, altitudes, areas, durations and
 * timestamps) into display strings, taking unit abbreviations from Android string resources. Most
 * formatters take a metric flag. When it is false they convert meters, km/h or square kilometers
 * with the shared conversion constants. They then pick a precision: values under 100 get at most
 * one decimal and larger ones are rounded to integers. The DecimalFormat instances are held once
 * by the object and reused by every call. Their decimal separator follows the default locale.
 */
package app.util2

import android.content.Context
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import ch.admin.swisstopo.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

object UnitFormatter {

    /**
     * Matches a whole string made of two d.m.y dates joined by a hyphen, en dash or em dash, with
     * optional spaces. Day and month have one or two digits and the year has two or four, so
     * "1.2.24 – 15.03.2024" matches.
     */
    private val DATE_RANGE_PATTERN =
        Regex("^\\s*\\d{1,2}\\.\\d{1,2}\\.(?:\\d{2}|\\d{4})\\s*[-–—]\\s*\\d{1,2}\\.\\d{1,2}\\.(?:\\d{2}|\\d{4})\\s*$")

    /**
     * "#.#" drops a trailing zero: 2.0 gives "2" and 2.46 gives "2.5".
     */
    private val ONE_DECIMAL_FORMAT = DecimalFormat("#.#")
    private val THREE_DECIMAL_FORMAT = DecimalFormat("#.###")
    /**
     * "0.0" always keeps one decimal, so 2.0 gives "2.0" and 0.04 gives "0.0".
     */
    private val FIXED_ONE_DECIMAL_FORMAT = DecimalFormat("0.0")
    /**
     * Rounds to a whole number with DecimalFormat's default half-even rounding, so 12.5 gives
     * "12".
     */
    private val INTEGER_FORMAT = DecimalFormat("#")
    private val TWO_DIGIT_FORMAT = DecimalFormat("00")

    private const val METERS_TO_FEET = 3.28084F
    private const val METERS_TO_KILOMETERS = 0.001F
    private const val METERS_TO_MILES = 0.0006213728F
    private const val FEET_PER_MILE = 5280.0F
    /**
     * 1/5280 turns feet into miles and is used where a distance has already been converted to
     * feet.
     */
    private const val FEET_TO_MILES = 1F / FEET_PER_MILE
    private const val SQUARE_KILOMETERS_TO_SQUARE_MILES = 0.38610217F

    /**
     * These accessors hand out the private pattern, constants and the same shared
     * ONE_DECIMAL_FORMAT instance the formatters use.
     */
    fun getDateRangePattern() = DATE_RANGE_PATTERN

    fun getOneDecimalFormat() = ONE_DECIMAL_FORMAT

    fun getMetersToFeet() = METERS_TO_FEET

    fun getMetersToKilometers() = METERS_TO_KILOMETERS

    fun getFeetPerMile() = FEET_PER_MILE

    fun getMetersToMiles() = METERS_TO_MILES

    fun formatSpeed(
        context: Context,
        metric: Boolean,
        speedInKilometerPerHour: Float,
        decimalsDigits: Int = 0,
    ): String {
        if (metric) {
            // BigDecimal with HALF_UP at decimalsDigits places keeps trailing zeros, so 12 km/h
            // with one digit gives "12.0", and the unit follows after a space.
            return BigDecimal(speedInKilometerPerHour.toDouble()).setScale(
                decimalsDigits,
                RoundingMode.HALF_UP
            ).toString() +
                    " " +
                    context.getString(R.string.unit_abbr_kmh)
        }
        // Multiplying km/h by 1000 gives meters per hour, which the miles factor turns into mph.
        // For example 100 km/h becomes 100000 m, then about 62.14 mph, shown as "62" with zero
        // digits.
        val speedInMilesPerHour = metersToMiles(speedInKilometerPerHour * 1000)
        return BigDecimal(speedInMilesPerHour.toDouble()).setScale(
            decimalsDigits,
            RoundingMode.HALF_UP
        ).toString() +
                " " +
                context.getString(R.string.unit_abbr_mph)
    }

    /**
     * Multiplying by 3.6 converts m/s to km/h, so 10 m/s is passed on as 36 km/h.
     */
    fun formatSpeedFromMps(
        context: Context,
        metric: Boolean,
        speedInMps: Float,
        decimalsDigits: Int,
    ) = formatSpeed(
        context = context,
        metric = metric,
        speedInKilometerPerHour = speedInMps * 3.6F,
        decimalsDigits = decimalsDigits,
    )

    fun formatStorage(context: Context, usedInByte: Float): String {
        // Uses decimal prefixes, so one megabyte is 1,000,000 bytes and one gigabyte is 1000
        // megabytes.
        val usedInMegaByte = usedInByte / 1000_000F
        val usedInGigaByte = usedInMegaByte / 1000F
        val result: StringBuilder = StringBuilder()
        // Picks the unit and precision by size. For example, 2,500,000,000 bytes is 2.5 GB and
        // gives "2.5", while 350,000,000 bytes is 0.35 GB, falls through to 350 MB and gives
        // "350". No space is inserted before the unit.
        if (usedInGigaByte >= 10) {
            result.append(INTEGER_FORMAT.format(usedInGigaByte))
            result.append(context.getString(R.string.unit_abbr_gb))
        } else if (usedInGigaByte >= 1) {
            result.append(FIXED_ONE_DECIMAL_FORMAT.format(usedInGigaByte))
            result.append(context.getString(R.string.unit_abbr_gb))
        } else if (usedInMegaByte >= 10) {
            result.append(INTEGER_FORMAT.format(usedInMegaByte))
            result.append(context.getString(R.string.unit_abbr_mb))
        } else {
            result.append(FIXED_ONE_DECIMAL_FORMAT.format(usedInMegaByte))
            result.append(context.getString(R.string.unit_abbr_mb))
        }
        return result.toString()
    }

    /**
     * Builds a new 24-hour formatter on each call, in the default locale and time zone.
     * DateFormat.format accepts the Long as epoch milliseconds.
     */
    fun formatClockTime(timeInMilliS: Long): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(timeInMilliS)

    fun metersToFeet(meters: Float): Float {
        return meters * METERS_TO_FEET
    }

    fun metersToKilometers(meters: Float): Float {
        return meters * METERS_TO_KILOMETERS
    }

    fun metersToMiles(meters: Float): Float {
        return meters * METERS_TO_MILES
    }

    fun squareKilometersToSquareMiles(area: Float): Float {
        return area * SQUARE_KILOMETERS_TO_SQUARE_MILES
    }

    fun formatDistanceAndDuration(
        context: Context,
        distanceMeters: Double,
        durationInSeconds: Double,
        metric: Boolean,
    ): String {
        val result: StringBuilder = StringBuilder()
        // Non-positive parts are left out, and the " | " separator is added whenever the duration
        // is positive. With zero distance the result therefore starts with the separator, and when
        // both are non-positive it is empty.
        if (distanceMeters > 0) {
            result.append(formatDistance(context, distanceMeters, metric))
        }
        if (durationInSeconds > 0) {
            result.append(" | ")
            result.append(formatDuration(context, durationInSeconds))
        }
        return result.toString()
    }

    fun formatAltitude(
        context: Context,
        altitudeValue: Double,
        metric: Boolean,
        forceDecimal: Boolean = false,
    ): SpannableString {
        val decimalFormat: DecimalFormat =
            if (forceDecimal) FIXED_ONE_DECIMAL_FORMAT else ONE_DECIMAL_FORMAT
        // Works in Float after the conversion, and the value is in feet when metric is false.
        var altitude = altitudeValue.toFloat()
        if (!metric) {
            altitude = metersToFeet(altitude)
        }
        val altitudeString: String
        // Only the upper bound is tested, so negative altitudes also take the decimal branch,
        // while 1234.6 m rounds half up to "1235".
        if (altitude < 100) {
            altitudeString = decimalFormat.format(altitude)
        } else {
            altitudeString = altitude.roundToInt().toString()
        }
        val text =
            altitudeString + context.getString(if (metric) R.string.unit_abbr_meters else R.string.unit_abbr_feet)
        val spannable = SpannableString(text)
        val smallTextSize = context.resources.getDimensionPixelSize(R.dimen.small_text_size)
        // The span starts where the number ends, so only the unit abbreviation is drawn at the
        // small text size.
        spannable.setSpan(
            AbsoluteSizeSpan(smallTextSize),
            altitudeString.length,
            text.length,
            0
        )
        return spannable
    }

    fun formatArea(context: Context, areaInSquareKilometers: Float, metric: Boolean): String {
        val areaResult: Float = if (metric) {
            areaInSquareKilometers
        } else {
            squareKilometersToSquareMiles(areaInSquareKilometers)
        }
        val areaString: String = if (areaResult < 100) {
            (ONE_DECIMAL_FORMAT.format(areaResult))
        } else {
            areaResult.roundToInt().toString()
        }
        // Any positive area under 0.1 is shown as "0.1" instead of the "0" that "#.#" would print,
        // so 0.03 km² reads "0.1". Zero and negative areas are not affected.
        return (if (areaResult < 0.1F && areaResult > 0) "0.1" else areaString) + context.getString(
            if (metric) {
                R.string.unit_abbr_square_kilometers
            } else {
                R.string.unit_abbr_square_miles
            }
        )
    }

    /**
     * Gives day.month.year with 24-hour time, for example "05.03.2024 14:07", in the default time
     * zone.
     */
    fun formatDateTime(timeInMilliS: Long): String =
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(timeInMilliS)

    fun formatDistance(
        context: Context,
        distanceMetersValue: Double,
        metric: Boolean,
        forceDecimal: Boolean = false,
    ): String {
        val decimalFormat: DecimalFormat =
            if (forceDecimal) FIXED_ONE_DECIMAL_FORMAT else ONE_DECIMAL_FORMAT
        // Always shows kilometers or miles and never meters. For example 1500 m gives "1.5" and
        // 150,000 m gives "150".
        val distanceMeters: Float = distanceMetersValue.toFloat()
        val distanceValue: Float
        if (metric) {
            distanceValue = metersToKilometers(distanceMeters)
        } else {
            distanceValue = metersToMiles(distanceMeters)
        }
        val distance: String
        if (distanceValue < 100) {
            distance = decimalFormat.format(distanceValue)
        } else {
            distance = distanceValue.roundToInt().toString()
        }
        return distance + context.getString(
            if (metric) {
                R.string.unit_abbr_kilometers
            } else {
                R.string.unit_abbr_miles
            }
        )
    }

    /**
     * Use this method if you want distances to be shown in meters for short distances and
     * in kilometers for long distances depending on overall length.
     */
    fun formatDistanceAuto(context: Context, distanceMeters: Double, metric: Boolean): String {
        var currentDistance = distanceMeters
        if (!metric) {
            // For imperial the value is converted to feet, so the switch point below is 1000 m or
            // 5280 ft.
            currentDistance *= METERS_TO_FEET
        }
        val unitTransitionMark: Float = if (metric) 1000F else FEET_PER_MILE

        val distance: String
        // Compares the rounded value, so 999.4 m stays "999" in meters while 999.6 m rounds to
        // 1000 and is shown as "1" kilometer.
        if (currentDistance.roundToInt() < unitTransitionMark) {
            // show value in meter, round to meters, no decimals
            distance = currentDistance.roundToInt().toString() + context.getString(
                if (metric) {
                    R.string.unit_abbr_meters
                } else {
                    R.string.unit_abbr_feet
                }
            )
        } else {
            // show value in kilometer, round to one decimal
            val distanceFactor = if (metric) METERS_TO_KILOMETERS else FEET_TO_MILES
            // Turns meters into kilometers or feet into miles; 12,345 m becomes 12.345 and prints
            // "12.3".
            currentDistance *= distanceFactor
            distance = if (currentDistance < 100) {
                ONE_DECIMAL_FORMAT.format(currentDistance) + context.getString(
                    if (metric) {
                        R.string.unit_abbr_kilometers
                    } else {
                        R.string.unit_abbr_miles
                    }
                )
            } else {
                currentDistance.roundToInt().toString() + context.getString(
                    if (metric) {
                        R.string.unit_abbr_kilometers
                    } else {
                        R.string.unit_abbr_miles
                    }
                )
            }

        }
        return distance
    }

    /**
     * Use this method also for distances lower than 1 in unit.
     * For instance show 12 m instead of 0.01 km.
     */
    fun formatDistanceAdaptive(context: Context, distance: Double, metric: Boolean): String {
        // The input is read as meters when metric and as feet otherwise, and the short-unit branch
        // prints it without conversion.
        val distanceFactor = if (metric) METERS_TO_KILOMETERS else FEET_TO_MILES
        val distanceInUnit = distance * distanceFactor
        // mUnit is what is left to one full large unit. The small unit is used while that exceeds
        // the factor, that is below 999 m or 5279 ft. For example, 12 m gives "12" in meters,
        // while 999.5 m leaves 0.0005 and gives "1" kilometer.
        val mUnit = 1 - distanceInUnit
        if (mUnit > distanceFactor) {
            // show value in a smaller unit; round to integer without decimals
            return distance.roundToInt().toString() + context.getString(
                if (metric) {
                    R.string.unit_abbr_meters
                } else {
                    R.string.unit_abbr_feet
                }
            )
        } else {
            val distance: String
            // Same precision rule as the other formatters: up to one decimal under 100 units and a
            // rounded integer from 100 on.
            distance = if (distanceInUnit < 100) {
                ONE_DECIMAL_FORMAT.format(distanceInUnit)
            } else {
                distanceInUnit.roundToInt().toString()
            }
            return distance + context.getString(
                if (metric) {
                    R.string.unit_abbr_kilometers
                } else {
                    R.string.unit_abbr_miles
                }
            )
        }
    }

    fun formatDistanceSpanned(
        context: Context,
        altitudeValue: Double,
        metric: Boolean,
        forceDecimal: Boolean = false,
    ): SpannableString {
        val decimalFormat: DecimalFormat =
            if (forceDecimal) FIXED_ONE_DECIMAL_FORMAT else ONE_DECIMAL_FORMAT
        // The altitudeValue parameter is handled as a distance in meters and converted to
        // kilometers or miles, unlike formatAltitude.
        var altitude = altitudeValue.toFloat()
        if (metric) {
            altitude = metersToKilometers(altitude)
        } else {
            altitude = metersToMiles(altitude)
        }
        val altitudeString: String
        if (altitude < 100) {
            altitudeString = decimalFormat.format(altitude)
        } else {
            altitudeString = altitude.roundToInt().toString()
        }
        val text =
            altitudeString + context.getString(if (metric) R.string.unit_abbr_kilometers else R.string.unit_abbr_miles)
        val spannable = SpannableString(text)
        val smallTextSize = context.resources.getDimensionPixelSize(R.dimen.small_text_size)
        // As in formatAltitude, only the unit suffix after the number is shrunk to the small text
        // size.
        spannable.setSpan(
            AbsoluteSizeSpan(smallTextSize),
            altitudeString.length,
            text.length,
            0
        )
        return spannable
    }

    fun formatDuration(
        context: Context,
        durationInSeconds: Double,
        unitHour: String = context.getString(R.string.unit_abbr_hour),
        unitMinute: String = context.getString(R.string.unit_abbr_minute),
    ): String {
        // Rounds up to whole minutes before splitting. For example, 61 s gives 2 minutes, 3600 s
        // gives hours only with no minute part, and 3700 s gives 62 minutes, that is 1 hour 2
        // minutes. Zero gives "0" minutes.
        val amount = Math.ceil(durationInSeconds / 60).toInt()
        val hours = amount / 60
        val minutes = amount - hours * 60
        val result: StringBuilder = StringBuilder()
        if (hours > 0) {
            result.append(hours)
            result.append(unitHour)
            if (minutes > 0) {
                result.append(" ")
                result.append(minutes)
                result.append(unitMinute)
            }
        } else {
            result.append(minutes)
            result.append(unitMinute)
        }
        return result.toString()
    }

    fun formatDurationWithDays(context: Context, durationInSeconds: Double): String {
        // Rounding up to the next full minute
        val roundedDurationInSeconds = Math.ceil(durationInSeconds / 60) * 60
        // For 90061 s the rounded value is 90120 s, which gives 1 day, then 25.03 - 24 = 1 hour,
        // then 1502 - 1440 - 60 = 2 minutes, so the result is "1d 1h 2'".
        val days = (roundedDurationInSeconds / 86400).toInt()
        val hours = (roundedDurationInSeconds / 3600 - days * 24).toInt()
        val minutes = (roundedDurationInSeconds / 60 - days * 1440 - hours * 60).toInt()

        val result: StringBuilder = StringBuilder()

        // Append days if applicable
        if (days > 0) {
            result.append(days)
            result.append("d")
            result.append(" ")
        }

        // Append hours if applicable
        if (hours > 0) {
            result.append(hours)
            // The hour abbreviation is trimmed so that only the single space appended after it
            // separates the parts.
            result.append(context.getString(R.string.unit_abbr_hour).trim())
            result.append(" ")
        }

        // Always append minutes
        result.append(minutes)
        result.append("'")

        return result.toString()
    }

    fun formatElevation(context: Context, elevation: Double, metric: Boolean): String {
        var mElevation = elevation.toFloat()
        if (!metric) {
            mElevation = metersToFeet(mElevation)
        }
        // Rounds to a whole meter or foot and puts a space before the above-sea-level
        // abbreviation.
        return (mElevation.roundToInt().toString()) + " " + context.getString(
            if (metric) {
                R.string.meters_above_sea_level_abbreviation
            } else {
                R.string.feet_above_sea_level_abbreviation
            }
        )
    }

    fun formatFactor(factor: Float, decimalsDigits: Int): String {
        // Rounds half up at decimalsDigits places, so 1.25 with one digit gives "1.3 x".
        return BigDecimal(factor.toDouble()).setScale(
            decimalsDigits,
            RoundingMode.HALF_UP
        ).toString() + " x"
    }

    fun formatLength(context: Context, length: Double, metric: Boolean): String {
        var mLength = length.toFloat()
        if (!metric) {
            mLength = metersToFeet(mLength)
        }
        // Rounds to whole meters or feet, with no space before the unit.
        return mLength.roundToInt().toString() + context.getString(
            if (metric) {
                R.string.unit_abbr_meters
            } else {
                R.string.unit_abbr_feet
            }
        )
    }

    fun formatPercent(value: Float): String {
        // Math.rint rounds ties to even, so 0.125 becomes 12.5 and then "12 %", while 0.5 gives
        // "50 %".
        val mValue: Float = Math.rint((value * 100).toDouble()).toFloat()
        return (mValue.toInt().toString()) + " %"
    }

    /**
     * @param totalSeconds the expected duration in seconds
     */
    fun formatTimeRemaining(context: Context, totalSeconds: Long): String {
        // From one minute up the time is shown as m:ss, so 125 s is "2:05". It replaces the
        // {TIME_REMAINING} placeholder in the minutes template, while shorter times insert the
        // plain second count.
        if (totalSeconds >= 60) {
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60

            val formattedTime = String.format("%d:%02d", minutes, seconds)

            // Use the string template directly and replace the placeholder
            val minutesFormat = context.getString(R.string.time_remaining_format_minutes)
            return minutesFormat.replace(
                "{TIME_REMAINING}",
                formattedTime
            )
        } else {
            // Use the seconds format and its placeholder
            val secondsFormat = context.getString(R.string.time_remaining_format_seconds)
            return secondsFormat.replace(
                "{TIME_REMAINING}",
                totalSeconds.toString()
            )
        }
    }

    fun formatThousands(scale: Int): String {
        // The German locale groups thousands with dots, and these are then replaced by spaces, so
        // 1234567 gives "1 234 567".
        return String.format(Locale.GERMAN, "%,d", scale).replace(
            ".",
            " "
        )
    }

}
