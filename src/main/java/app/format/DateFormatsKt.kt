/*
 * Formats temporals as day.month.year dates or 24-hour hour:minute times, building a new formatter
 * on each call; zone is fixed to Zurich.
 */
package app.format

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor

val zone: ZoneId = ZoneId.of("Europe/Zurich")

fun TemporalAccessor.formatDate(): String = DateTimeFormatter.ofPattern("dd.MM.yyyy").format(this)

fun TemporalAccessor.formatTime(): String = DateTimeFormatter.ofPattern("HH:mm").format(this)
