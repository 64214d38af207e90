/*
 * Checks that DeepLink.parse turns custom-scheme, app-link and content links into typed results
 * and returns null for malformed ones. Each case goes through parse, which hands the app's
 * resources and a Uri to DeepLink.parse. The app-link host is read from a string resource, so the
 * https cases follow whatever host that resource holds.
 */
package app.deeplink

import android.net.Uri
import ch.admin.swisstopo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The link forms MainActivity opens (custom scheme, app links, files), and malformed ones. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    private val resources get() = RuntimeEnvironment.getApplication().resources
    private fun parse(link: String) = DeepLink.parse(resources, Uri.parse(link))

    @Test
    fun linkFormsAndMalformedLinks() {
        val host = resources.getString(R.string.applink_host)

        // Bern, WGS84 -> LV95.
        val poi = parse("swisstopo://poi?lat=46.95108&lon=7.43863") as DeepLink.Poi
        assertNull(poi.id)
        // The tolerance of 5 m covers the five-decimal input, where one unit in the last place is
        // about a metre, plus the conversion itself.
        assertEquals(2600000.0, poi.location.e, 5.0)
        assertEquals(1200000.0, poi.location.n, 5.0)
        // The app-link form yields the same Poi, and the id query parameter fills its id.
        assertEquals("42", (parse("https://$host/poi?lat=46.95108&lon=7.43863&id=42") as DeepLink.Poi).id)

        assertEquals(DeepLink.TourPartner("k", "7"), parse("swisstopo://share?key=k&id=7"))
        // The app link carries key and id as the path segments after "/i/", and gives the same
        // TourPartner as the query form.
        assertEquals(DeepLink.TourPartner("k", "7"), parse("https://$host/i/k/7"))
        // "/u/" carries a tour url in base64: https://tours.example/t.gpx
        assertEquals(DeepLink.TourUrl("https://tours.example/t.gpx"), parse("https://$host/u/aHR0cHM6Ly90b3Vycy5leGFtcGxlL3QuZ3B4"))
        // A link that is neither the custom scheme nor the app host is still accepted, as Other.
        assertTrue(parse("content://files/track.gpx") is DeepLink.Other)

        // Malformed or incomplete links give no link instead of crashing.
        assertNull(parse("swisstopo://poi?lat=46,9&lon=7.4"))
        assertNull(parse("https://$host/poi?lat=north&lon=7.4"))
        assertNull(parse("swisstopo://share?key=k"))
        // The share path needs both segments. With only the key there is no link.
        assertNull(parse("https://$host/i/k"))
        // An unknown path on the app host gives null, not Other.
        assertNull(parse("https://$host/unknown"))
    }
}
