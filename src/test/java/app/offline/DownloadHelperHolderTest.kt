package app.offline

import app.storage.TilesRepository
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.download.DownloadProgressCallbacks
import ch.admin.swisstopo.app.shared.download.LayerList
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Offline map area (OfflineDownloadService): prepare a small area, download its tiles, read them back for the map. */
@RunWith(RobolectricTestRunner::class)
class DownloadHelperHolderTest {

    @Test
    fun areaTilesAreDownloadedAndServedOffline() {
        val context = RuntimeEnvironment.getApplication()
        val helper = DownloadHelperHolder.getHelper(context)
        var finished: Pair<Long, Boolean>? = null
        val area = OfflineTile(Lv95Coordinate(2600000.0, 1200500.0), Lv95Coordinate(2600500.0, 1200000.0))
        val layers = LayerList(arrayListOf(BackgroundMapLayer.values().first()), arrayListOf())
        val planned = helper.getDownloadInfoWithRectangleAndOverlays(area, layers)!!
        assertTrue(planned.offlineTiles.isNotEmpty() && planned.diskSpace > 0)

        helper.prepareDownloadRectangle(area, layers, ByteArray(0), object : DownloadProgressCallbacks() {
            override fun didUpdateDownloadProgress(progress: Float, remainingTime: Long) = Unit
            override fun didFinishDownload(tilesetId: Long, success: Boolean) { finished = tilesetId to success }
        })
        // Each call fetches one queued tile, until the queue is empty, as the service's workers call it.
        var fetched = 0
        while (helper.runDownloadTasks(2)) fetched++
        assertTrue(fetched > 1)
        assertEquals(true, finished?.second)
        assertEquals(1L, helper.numberOfTilesets())

        val tiles = TilesRepository.getInstance(context)
        assertTrue(tiles.totalDownloadedDiskSpace > 0)
        // A tile over Bern at the finest zoom of the Swiss grid (2.5 m/px, 640 m a tile).
        val zoom = 22L
        val x = ((2600000.0 - 2_420_000.0) / 640).toLong()
        val y = ((1_350_000.0 - 1200250.0) / 640).toLong()
        val bitmap = tiles.loadBitmapTile(x, y, zoom, MapLayerSettingsFactory.permalinkBackgroundWmtsId(layers.backgroundLayers.first())!!)
        assertNotNull(bitmap?.bitmap)
        assertEquals(256, bitmap!!.bitmap!!.width)
    }
}
