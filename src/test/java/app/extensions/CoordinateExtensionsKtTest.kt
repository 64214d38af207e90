package app.extensions

import app.storage.AppPreferences
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settings.CoordinateSystem

/** LV95 <-> WGS84 as the app shows a place and as the search parses typed coordinates (SearchViewModel). */
@RunWith(RobolectricTestRunner::class)
class CoordinateExtensionsKtTest {

    @Test
    fun bernConvertsToWgs84AndParsesBack() {
        val context = RuntimeEnvironment.getApplication()
        val bern = Lv95Coordinate(2600000.0, 1200000.0)

        // The LV95 origin in Bern: 46°57'03.9"N 7°26'19.1"E (swisstopo's published approximation, ~1 m).
        val wgs = bern.toEpsg4326Coord()
        assertEquals(46.951081, wgs.y, 2e-5)
        assertEquals(7.438637, wgs.x, 2e-5)

        AppPreferences.getInstance(context).coordinateSystem = CoordinateSystem.LV95
        assertEquals("2'600'000, 1'200'000", bern.formatForCoordinateSystem(context))

        AppPreferences.getInstance(context).coordinateSystem = CoordinateSystem.WGS84
        val shown = bern.formatForCoordinateSystem(context)
        val parsed = CoordinateSystemHelper.parseAnyFormatAndReturnLv95(shown)!!
        // Five decimals of a degree are about a metre.
        assertEquals(2600000.0, parsed.east, 2.0)
        assertEquals(1200000.0, parsed.north, 2.0)

        val typed = CoordinateSystemHelper.parseAnyFormatAndReturnLv95("2'614'000 / 1'178'000")!!
        assertEquals(2614000.0, typed.east, 0.01)
        assertEquals(1178000.0, typed.north, 0.01)
    }
}
