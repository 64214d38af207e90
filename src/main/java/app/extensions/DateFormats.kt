package app.extensions

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor

// Swiss time zone
val zurichZone: ZoneId = ZoneId.of("Europe/Zurich")

/**
 * Formats the temporal value as a date string in 'dd.MM.yyyy' format.
 *
 * @return The formatted date string.
 */
fun TemporalAccessor.formatDate(): String =
    DateTimeFormatter.ofPattern("dd.MM.yyyy")
        .format(this)

/**
 * Formats the temporal value as a time string in 'HH:mm' format.
 *
 * @return The formatted time string.
 */
fun TemporalAccessor.formatTime(): String =
    DateTimeFormatter.ofPattern("HH:mm")
        .format(this)

/**
 * Formats the temporal value as an abbreviated month string without dots (e.g., 'Jan', 'Feb')
 * truncated to `numLetters` characters.
 *
 * @param numLetters The maximum length of the month string.
 * @return The abbreviated and truncated month string.
 */
fun TemporalAccessor.formatMonthAbbrev(numLetters: Int): String =
    DateTimeFormatter.ofPattern("MMM")
        .format(this)
        .replace(".", "")
        .take(numLetters)

/**
 * Formats the temporal value as a weekday string (e.g., 'Monday', 'Tuesday') truncated to
 * `numLetters` characters.
 *
 * @param numLetters The maximum length of the weekday string.
 * @return The truncated weekday string.
 */
fun TemporalAccessor.formatWeekday(numLetters: Int): String =
    DateTimeFormatter.ofPattern("EEEE")
        .format(this)
        .replace(".", "")
        .take(numLetters)
