/*
 * Builds the epoch-millisecond timestamps for backdated samples by snapping the event time back to
 * the start of its month, Monday-based week or day, or keeping the exact instant. It then keeps
 * stepping one interval back while the snapped time is still strictly after the backdating start.
 */
package app.backdating

import tracking.SampleInterval
import app.time.toMillis
import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.temporal.ChronoField
import java.time.temporal.TemporalAdjuster
import java.time.temporal.TemporalAdjusters

object BackdatingCalculator {

    fun getBackdatedTimestamps(
        eventDateTime: ZonedDateTime,
        sampleRate: SampleInterval,
        backdatingStart: ZonedDateTime,
        backdateOnce: Boolean = false,
    ): List<Long> {
        val timestamps = mutableListOf<Long>()

        // Example for DAILY: an event on Wednesday at 15:00 with a start on Monday at 10:00 yields
        // Wednesday 00:00 and Tuesday 00:00. Monday 00:00 is not after the start, so the loop ends
        // there.
        var nextTime = findNextBackdatingTime(eventDateTime, sampleRate, backdatingStart)
        while (nextTime != null) {
            // Random offset of up to the sample rate's maximum offset
            val randomOffset = (0L..sampleRate.maxOffsetMillis).random()

            timestamps += nextTime.toMillis() + randomOffset
            val subtractedTime = when (sampleRate) {
                SampleInterval.MONTHLY -> nextTime.minusMonths(1)
                SampleInterval.WEEKLY -> nextTime.minusWeeks(1)
                SampleInterval.DAILY -> nextTime.minusDays(1)
                // INSTANT steps to the start itself, which never passes the strictly-after check,
                // so this case yields at most one timestamp.
                SampleInterval.INSTANT -> backdatingStart
            }
            nextTime = findNextBackdatingTime(subtractedTime, sampleRate, backdatingStart)
        }
        timestamps.sort()
        // The list is collected newest first, so sorting makes take(1) return the earliest
        // timestamp.
        return if (backdateOnce) timestamps.toList().take(1) else timestamps.toList()
    }

    private fun findNextBackdatingTime(
        dateTime: ZonedDateTime,
        sampleRate: SampleInterval,
        backdatingStart: ZonedDateTime
    ): ZonedDateTime? {
        val nextDateAdjuster = when (sampleRate) {
            SampleInterval.MONTHLY -> TemporalAdjuster {
                it.with(TemporalAdjusters.firstDayOfMonth()).with(ChronoField.MILLI_OF_DAY, 0)
            }
            SampleInterval.WEEKLY -> TemporalAdjuster {
                it.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).with(ChronoField.MILLI_OF_DAY, 0)
            }
            SampleInterval.DAILY -> TemporalAdjuster { it.with(ChronoField.MILLI_OF_DAY, 0) }
            SampleInterval.INSTANT -> TemporalAdjuster { dateTime }
        }

        val nextTime = dateTime.with(nextDateAdjuster)
        return if (nextTime > backdatingStart) nextTime else null
    }
}
