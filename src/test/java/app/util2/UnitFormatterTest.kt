/*
 * Fixes the exact strings UnitFormatter returns, including rounding, the point where units switch,
 * imperial conversions and separators.
 */
package app.util2

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The unit rules every distance, altitude, duration and speed label rests on. */
@RunWith(RobolectricTestRunner::class)
class UnitFormatterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun distancesSwitchUnitAtTheRoundedThreshold() {
        // 999.4 rounds to 999 m, while 999.6 rounds to 1000 m and so shows as 1 km.
        assertEquals("999m", UnitFormatter.formatDistanceAuto(context, 999.4, true))
        assertEquals("1km", UnitFormatter.formatDistanceAuto(context, 999.6, true))
        assertEquals("12.3km", UnitFormatter.formatDistanceAuto(context, 12_345.0, true))
        // Converted back this is 5279 ft, one foot short of a mile, so it stays in feet.
        assertEquals("5279ft", UnitFormatter.formatDistanceAuto(context, 5279 / 3.28084, false))
        assertEquals("12m", UnitFormatter.formatDistanceAdaptive(context, 12.0, true))
        assertEquals("1.5km", UnitFormatter.formatDistanceAdaptive(context, 1500.0, true))
        assertEquals("123km", UnitFormatter.formatDistance(context, 123_400.0, true))
        // 10 000 m is 6.21 mi, shown with one decimal.
        assertEquals("6.2mi", UnitFormatter.formatDistance(context, 10_000.0, false))
    }

    @Test
    fun durationsRoundUpToWholeMinutes() {
        // 3601 s rounds up to 61 min, while exactly 3600 s stays at one hour with no minutes part.
        assertEquals("1h 1min", UnitFormatter.formatDuration(context, 3601.0))
        assertEquals("1h", UnitFormatter.formatDuration(context, 3600.0))
        assertEquals("0min", UnitFormatter.formatDuration(context, 0.0))
        // 181 s is 3 min 1 s, which rounds up to 4 minutes.
        assertEquals("1d 2h 4'", UnitFormatter.formatDurationWithDays(context, 86_400.0 + 7200 + 181))
        // 125 s is shown as 2:05 minutes, while anything under a minute is shown in seconds.
        assertEquals("2:05 min remaining", UnitFormatter.formatTimeRemaining(context, 125))
        assertEquals("59 s remaining", UnitFormatter.formatTimeRemaining(context, 59))
        assertEquals("12.3km | 1h 1min", UnitFormatter.formatDistanceAndDuration(context, 12_345.0, 3601.0, true))
    }

    @Test
    fun altitudeAreaSpeedAndStorage() {
        // Altitudes under 100 m here keep one decimal, and larger ones are rounded to whole
        // metres.
        assertEquals("85.4m", UnitFormatter.formatAltitude(context, 85.36, true).toString())
        assertEquals("1235m", UnitFormatter.formatAltitude(context, 1234.6, true).toString())
        // 1000 m is 3280.8 ft, which rounds to 3281.
        assertEquals("3281ft", UnitFormatter.formatAltitude(context, 1000.0, false).toString())
        assertEquals("0.1km²", UnitFormatter.formatArea(context, 0.01F, true))
        assertEquals("13 km/h", UnitFormatter.formatSpeed(context, true, 12.5F))
        assertEquals("62 mph", UnitFormatter.formatSpeed(context, false, 100F))
        // 10 m/s × 3.6 = 36 km/h, shown with the one decimal that was asked for.
        assertEquals("36.0 km/h", UnitFormatter.formatSpeedFromMps(context, true, 10F, 1))
        // Sizes count 10^9 bytes per GB. 2.5 keeps a decimal, while 12 does not.
        assertEquals("2.5GB", UnitFormatter.formatStorage(context, 2_500_000_000F))
        assertEquals("12GB", UnitFormatter.formatStorage(context, 12_000_000_000F))
        assertEquals("3.4MB", UnitFormatter.formatStorage(context, 3_400_000F))
        assertEquals("1 234 567", UnitFormatter.formatThousands(1_234_567))
        assertEquals("12 %", UnitFormatter.formatPercent(0.125F))
    }
}
