package app.elevation

import ch.admin.swisstopo.app.shared.daylight.DaylightManager
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import java.util.Date

/** Sunrise and sunset as the place and POI sheets ask for them (DaylightManager over the app's elevation source). */
@RunWith(RobolectricTestRunner::class)
class DaylightTest {

    @Test
    fun bernSunriseAndSunsetAtTheSolstices() {
        val manager = DaylightManager.create(AssetElevationDatasource(RuntimeEnvironment.getApplication()))!!
        val bern = Coord(CoordinateSystemIdentifiers.EPSG2056(), 2600000.0, 1200000.0, 540.0)
        fun minutesOff(expectedUtc: String, actual: Date?) = Math.abs(actual!!.time - Instant.parse(expectedUtc).toEpochMilli()) / 60_000.0

        // Almanac times for Bern (sea-level horizon): 21 June 05:35/21:29 CEST, 21 December 08:13/16:44 CET.
        val summer = manager.getDaylight(bern, 0.0, Date.from(Instant.parse("2026-06-21T10:00:00Z")))!!
        assertEquals(0.0, minutesOff("2026-06-21T03:35:00Z", summer.sunrise), 3.0)
        assertEquals(0.0, minutesOff("2026-06-21T19:29:00Z", summer.sunset), 3.0)
        val winterAtSeaLevel = manager.getDaylight(bern, 0.0, Date.from(Instant.parse("2026-12-21T10:00:00Z")))!!
        assertEquals(0.0, minutesOff("2026-12-21T07:13:00Z", winterAtSeaLevel.sunrise), 3.0)
        assertEquals(0.0, minutesOff("2026-12-21T15:44:00Z", winterAtSeaLevel.sunset), 3.0)

        // At the place's own altitude (540 m) the horizon dips 0.8 degrees: a few minutes more daylight.
        val winter = manager.getDaylight(bern, 540.0, Date.from(Instant.parse("2026-12-21T10:00:00Z")))!!
        val earlier = (winterAtSeaLevel.sunrise!!.time - winter.sunrise!!.time) / 60_000.0
        assertTrue("sunrise $earlier min earlier", earlier in 3.0..9.0)

        // The terrain can only delay the sun, never bring it earlier.
        winter.effectiveSunrise?.let { assertTrue(!it.before(winter.sunrise)) }
        winter.effectiveSunset?.let { assertTrue(!it.after(winter.sunset)) }
    }
}
