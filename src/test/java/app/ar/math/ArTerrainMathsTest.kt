package app.ar.math

import app.mapui.ElevationProviderHolder
import app.prilania.Quality
import ar.calvevio.CornerItem
import ar.calvevio.HorizonCalculator
import ar.calvevio.ItemPicker
import ch.admin.swisstopo.app.shared.ar.ArVector2d
import ch.admin.swisstopo.app.shared.ar.ArVector3d
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.abs

/** A1: the maths of the AR view: picking a label by its ray, the terrain hit, high-res tile loading and its cache trim. */
@RunWith(RobolectricTestRunner::class)
class ArTerrainMathsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aTapPicksTheNearestLabelItsRayHitsAndNothingBesideIt() {
        // Two labels facing the camera (at the origin, looking down -z), the second one behind the first.
        fun quad(z: Float) = arrayOf(floatArrayOf(0f, 0f, z), floatArrayOf(1f, 0f, z), floatArrayOf(1f, 1f, z), floatArrayOf(0f, 1f, z))
        val labels = listOf(CornerItem("far", quad(-20f)), CornerItem("near", quad(-10f)))
        val origin = floatArrayOf(0f, 0f, 0f)

        assertEquals("near", ItemPicker.pickNearest(labels, origin, floatArrayOf(0.05f, 0.02f, -1f)))
        assertEquals("near", ItemPicker.pickNearest(labels, origin, floatArrayOf(0.02f, 0.09f, -1f)))
        // Right of the labels, in the parallelogram that one triangle spans beyond the quad: no pick.
        assertNull(ItemPicker.pickNearest(labels, origin, floatArrayOf(0.15f, 0.08f, -1f)))
        assertNull(ItemPicker.pickNearest(labels, origin, floatArrayOf(0.05f, 0.02f, 1f)))
        // A label behind the camera is no hit (-1), not a hit at a negative distance.
        assertEquals(-1f, ArVectorMath.rayTriangleIntersection(origin, floatArrayOf(-0.05f, -0.02f, 1f), quad(-10f)[0], quad(-10f)[2], quad(-10f)[1]), 0f)
    }

    @Test
    fun aRayDownTheSlopeHitsTheTerrainAndNoneHitsUpwardsOrBeyondTheBounds() {
        val elevation = ElevationProviderHolder.getElevationProvider(app)
        val offset = ArVector2d(-2672500f, -1187500f)
        // 6000 m above east 2 600 000 / north 1 200 000, looking north and 10 % down.
        val start = ArVector3d(2600000f + offset.x, 6000f, 1200000f + offset.y)

        val hit = HorizonCalculator.findTerrainHit(elevation, start, ArVector3d(0f, -0.1f, 1f), offset)
        assertNotNull(hit)
        val ground = elevation.getElevationAt(Coord(CoordinateSystemIdentifiers.EPSG2056(), (hit!!.x - offset.x).toDouble(), (hit.z - offset.y).toDouble(), 0.0)) ?: 0.0
        assertEquals(ground.toFloat(), hit.y, 0.01f)
        assertEquals(start.x, hit.x, 1f)
        val distance = hit.z - start.z
        assertTrue(distance >= 150f)
        // The ray's height there, less the earth's curvature, meets the ground (75 m sample steps at 10 %).
        val rayHeight = 6000.0 - 0.1 * distance - distance.toDouble() * distance / (2 * 6_366_743.0)
        assertTrue("ray at $rayHeight m, ground at $ground m", abs(rayHeight - ground) < 15 + 7.5)

        // A steep ray (250 m down each 75 m step) stops where it first meets the ground, before it reaches sea level
        // 1800 m out, instead of passing through it between two samples.
        val steep = HorizonCalculator.findTerrainHit(elevation, start, ArVector3d(0f, -1f, 0.3f), offset)
        assertTrue("$steep", steep != null && steep.z - start.z <= 1800f + 75f)

        assertNull(HorizonCalculator.findTerrainHit(elevation, start, ArVector3d(0f, 0.1f, 1f), offset))
        // Heading south from north 1 075 000, the walk ends at the southern bound (about 20.9 km),
        // before this ray (6000 m, 5 % down) could meet any ground.
        val south = ArVector3d(2600000f + offset.x, 6000f, 1075000f + offset.y)
        assertNull(HorizonCalculator.findTerrainHit(elevation, south, ArVector3d(0f, -0.05f, -1f), offset))
    }

    @Test
    fun highResTilesComeFromTheTileServerNearestFirstInBestQuality() {
        val loader = ArTileLoaderUtil.getInstance(app)
        val filesDir = File(loader.highResDir).parentFile!!
        ShadowStatFs.registerStats(filesDir, 1_000_000, 1_000_000, 1_000_000)
        loader.loadTileVersions()
        val version = File(loader.highResDir).list()!!.maxOf { it.toInt() } // the newest version gets the downloads

        val tiles = runBlocking { loader.loadHighResTiles(2602000f, 1201000f, 16, null, null)!!.toList() }
        val here = tiles.single { it.id == loader.tileNameAt(2602000f, 1201000f) }
        assertEquals(Quality.ULTRA, here.quality)
        assertTrue(File(loader.highResDir, "$version/${Quality.ULTRA.dirName}/${here.id}.obj").length() > 0)
        assertTrue(tiles.any { it.quality == Quality.VERY_LOW })
        assertEquals(tiles.size, tiles.map { it.id }.toSet().size)
        // Asked again, every tile is found cached at once; a slow reader still gets each of them.
        val cached = runBlocking { loader.loadHighResTiles(2602000f, 1201000f, 16, null, null)!!.onEach { delay(5) }.toList() }
        assertEquals(tiles.map { it.id }.toSet(), cached.map { it.id }.toSet())

        // Moving within the same tile loads nothing new.
        assertNull(runBlocking { loader.loadHighResTiles(2601000f, 1200500f, 16, 2602000f, 1201000f) })
    }

    @Test
    fun tileCacheIsTrimmedOldestFirstOnlyAbove200MiB() {
        val loader = ArTileLoaderUtil.getInstance(app)
        val dir = File(loader.highResDir, "7/${Quality.ULTRA.dirName}").apply { mkdirs() }
        fun tile(name: String, mib: Long, age: Long) = File(dir, "$name.obj").apply {
            RandomAccessFile(this, "rw").use { it.setLength(mib shl 20) }
            setLastModified(System.currentTimeMillis() - age)
        }
        val oldest = tile("a", 90, 30_000)
        val older = tile("b", 90, 20_000)
        val newest = tile("c", 15, 10_000)

        loader.trimCache() // 195 MiB: kept
        assertTrue(oldest.exists() && older.exists() && newest.exists())

        val latest = tile("d", 25, 0)
        loader.trimCache() // 220 MiB: at least 120 MiB go, oldest first
        assertFalse(oldest.exists())
        assertFalse(older.exists())
        assertTrue(newest.exists() && latest.exists())
        dir.parentFile!!.deleteRecursively()
    }
}
