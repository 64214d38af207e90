package app.map.loader

import android.content.Intent
import android.os.Looper
import app.storage.AppPreferences
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.download.LayerList
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.offline.DownloadState
import ch.admin.swisstopo.offline.OfflineDownloadService
import graphics.BitmapImage
import io.ralmetra.mapscore.shared.map.loader.LoaderStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** B2: once an area is downloaded, the map's first loader serves its tiles from the offline tiles store, ahead of the network loader. */
@RunWith(RobolectricTestRunner::class)
class OfflineTilesTest {

    @Test
    fun downloadedTilesComeFromTheOfflineStoreBeforeTheNetwork() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val loaders = main.requireViewById<SwisstopoMapView>(R.id.mapsdk_map_view).loaders
        val url = { z: Int, x: Int, y: Int -> "https://wmts.geo.admin.ch/1.0.0/ch.swisstopo.pixelkarte-farbe/default/current/2056/$z/$x/$y.jpeg" }
        // A 10 m tile over Thun, and one far outside the area.
        val inside = url(20, 75, 67)
        val outside = url(20, 10, 10)
        assertEquals(LoaderStatus.NOOP, loaders.first().loadTexture(inside, null).status)

        // The download service fetches a 2 km square of the national map into the store.
        val service = Robolectric.buildService(OfflineDownloadService::class.java).create()
        val binder = service.get().onBind(Intent(app, OfflineDownloadService::class.java)) as OfflineDownloadService.DownloadBinder
        binder.startAreaDownload(
            OfflineTile(Lv95Coordinate(2613000.0, 1179000.0), Lv95Coordinate(2615000.0, 1177000.0)),
            LayerList(arrayListOf(BackgroundMapLayer.LANDESKARTE), arrayListOf()),
            ByteArray(0),
        )
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (binder.mapDataStateFlow.value is DownloadState.Downloaded) break
            Thread.sleep(100)
        }
        assertTrue(binder.mapDataStateFlow.value.toString(), binder.mapDataStateFlow.value is DownloadState.Downloaded)

        // The map asks its loaders in order: the offline loader now answers for the area's tiles
        // (the network loader is not asked), and leaves others to the network loader.
        val stored = loaders.first().loadTexture(inside, null)
        assertEquals(LoaderStatus.OK, stored.status)
        assertEquals(256, (stored.data as BitmapImage).bitmap.width)
        assertEquals(LoaderStatus.NOOP, loaders.first().loadTexture(outside, null).status)
        assertEquals(LoaderStatus.OK, loaders.last().loadTexture(outside, null).status)
    }
}
