package app.extensions

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Parse and format a Unix timestamp (in milliseconds) to a specific time zone and date format.
 *
 * @param dateFormat The desired date format pattern (e.g., "yyyy-MM-dd HH:mm").
 * @return The formatted date string for the specified time zone.
 */
fun Long.formatTimestamp(dateFormat: String): String {
    val instant = Instant.ofEpochMilli(this)
    // The zone is fixed to Zurich whatever the device setting, so output always shows Swiss local
    // time.
    val zonedDateTime = instant.atZone(ZoneId.of("Europe/Zurich"))
    return zonedDateTime.format(DateTimeFormatter.ofPattern(dateFormat))
}

/**
 * Formats a duration in milliseconds (the receiver) into a human-readable string, breaking down
 * the duration into days, hours, and minutes, and including only the non-zero units. The time
 * units and formatting symbols can be customized via the method parameters.
 *
 * @param dayUnits The string representing the unit for days (default is " d").
 * @param hourUnits The string representing the unit for hours (default is " h").
 * @param minuteUnits The string representing the unit for minutes (default is "'" for minutes).
 * @return A formatted string representing the duration, with non-zero units and their values
 *   concatenated. Example: "3 d 2 h 15'" for a duration of 3 days, 2 hours, and 15 minutes.
 */
fun Long.formatDuration(
    dayUnits: String = " d",
    hourUnits: String = " h",
    minuteUnits: String = "'"
): String {
    // Example: 93,900,000 ms is 1 day, 2 hours and 5 minutes, giving "1 d 2 h 5'".
    val days = this / (1000 * 60 * 60 * 24)
    val hours = (this % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
    val minutes = (this % (1000 * 60 * 60)) / (1000 * 60)

    // Zero and negative parts are dropped and seconds are truncated, so durations under a minute
    // or negative values give an empty string.
    return listOf(days, hours, minutes)
        .zip(listOf(dayUnits, hourUnits, minuteUnits))
        .filter { (value, _) -> value > 0 }
        .joinToString(separator = " ") { (value, unit) -> "$value$unit" }
}
