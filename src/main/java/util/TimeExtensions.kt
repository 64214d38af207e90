/*
 * Converts instants and epoch milliseconds to zoned date-times; the Long version always uses UTC,
 * never the device zone.
 */
package util

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime

fun Instant.toZonedDateTime(zone: ZoneId): ZonedDateTime = atZone(zone)

/** Epoch milliseconds as a UTC date-time. */
fun Long.toZonedDateTime(): ZonedDateTime = Instant.ofEpochMilli(this).toZonedDateTime(ZoneOffset.UTC)
