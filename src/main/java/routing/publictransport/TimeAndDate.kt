/*
 * Holds a local date, a local time and a departure flag, and converts between this form and epoch
 * milliseconds. Both directions use the device's default time zone, so the same instant gives
 * different date and time values on devices set to different zones.
 */
package routing.publictransport

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

data class TimeAndDate(val date: LocalDate, val time: LocalTime, val isDeparture: Boolean) {

    companion object {
        /**
         * The instant is placed in the system default zone before it is split into separate date
         * and time parts.
         */
        fun fromEpochMillis(millis: Long, isDeparture: Boolean): TimeAndDate {
            val dateAndTime = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(millis),
                ZoneId.systemDefault()
            )
            val date = dateAndTime.toLocalDate()
            val time = dateAndTime.toLocalTime()

            return TimeAndDate(date, time, isDeparture)
        }
    }

    fun toEpochMillis(): Long {
        // Local times that fall in a daylight saving gap are moved later. Times in an overlap take
        // the earlier offset, so converting back may not return the original millis.
        return LocalDateTime.of(date, time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }
}
