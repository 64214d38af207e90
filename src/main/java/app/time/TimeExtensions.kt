/*
 * Converts a zoned date-time to epoch milliseconds through its instant.
 */
package app.time

import java.time.ZonedDateTime

fun ZonedDateTime.toMillis(): Long = toInstant().toEpochMilli()
