/*
 * Runs an area download through the service's binder and checks that it ends as Downloaded with
 * the service stopping itself, twice in a row. Each call to download builds a new service, gets
 * its binder from onBind directly and starts a 1 km square with only the LANDESKARTE background.
 * It then polls until the state is Downloaded and the service has stopped, destroys the service
 * and returns the last state. The second call runs after the first service is destroyed, so its
 * end must reach its own new service.
 */
package ch.admin.swisstopo.offline

import android.content.Intent
import android.os.Looper
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.download.LayerList
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** M6: every area download reports to the service that runs it and ends it, a later download by a new service too. */
@RunWith(RobolectricTestRunner::class)
class OfflineDownloadServiceTest {

    private fun download(east: Double, north: Double): DownloadState? {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(OfflineDownloadService::class.java).create()
        val binder = service.get().onBind(Intent(app, OfflineDownloadService::class.java)) as OfflineDownloadService.DownloadBinder
        binder.startAreaDownload(
            OfflineTile(Lv95Coordinate(east - 500, north + 500), Lv95Coordinate(east + 500, north - 500)),
            LayerList(arrayListOf(BackgroundMapLayer.LANDESKARTE), arrayListOf()),
            ByteArray(0),
        )
        // Polls up to 300 times with 100 ms sleeps, about 30 seconds, idling the main looper each
        // time.
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            // Waits for both, because the state can reach Downloaded before the service stops
            // itself.
            if (binder.mapDataStateFlow.value is DownloadState.Downloaded && shadowOf(service.get()).isStoppedBySelf) break
            Thread.sleep(100)
        }
        // Once the queue is empty the workers end and the service stops itself.
        assertTrue("service stopped", shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        // The state is read from the binder's flow after the service is destroyed.
        return binder.mapDataStateFlow.value
    }

    @Test
    fun aSecondDownloadByANewServiceReportsItsEndToThatService() {
        val first = download(2614000.0, 1178000.0)
        // The state's text is the failure message, so a failed run shows which state it ended in.
        assertTrue(first.toString(), first is DownloadState.Downloaded)
        val second = download(2600000.0, 1200000.0)
        assertTrue(second.toString(), second is DownloadState.Downloaded)
    }
}
