/*
 * Tests two offline flows on the main screen. In the first, the download service is built by
 * Robolectric and its binder registered, so the sheets bind to it. The test opens the overview and
 * taps the new-area item. It selects an area twice through the sheet's overlay handler: first with
 * no storage stats, then with free space registered. It then starts the download, hands the
 * recorded service intents to the service by hand, checks progress, cancels from the notification
 * and finally checks that the overview offers no update. The second test opens a tour's offline
 * sheet and checks its estimate. Both use the local waitFor to poll.
 */
package ch.admin.swisstopo.offline

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.map.MapViewModel
import app.offline.TourAdapter
import app.offline.OfflineNewItem
import app.storage.AppPreferences
import app.storage.TilesRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.map.StandinOfflineOverlayHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import org.robolectric.util.ReflectionHelpers
import start.Screens.boxOnScreen
import start.Screens.sheet
import start.Screens.tapOnScreen
import start.Screens.startWithTourDetail

/**
 * M6: from the offline overview a new area is picked and downloaded by the download service, with progress, and cancelled
 * from the notification; with no space left the sheet warns and keeps the download off; a tour's offline sheet.
 */
// Native graphics draw a downloaded area's thumbnail in the overview.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class OfflineAreaDownloadTest {

    /**
     * Polls up to 150 times with 100 ms sleeps, about 15 seconds, idling the main looper before
     * each check so posted UI work and LiveData values arrive. On timeout it just returns, so the
     * assertion after it is what fails.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 150) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            Thread.sleep(100)
        }
    }

    @Test
    fun areaDownloadShowsProgressAndIsCancelledFromTheNotification() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        // Granted before the service runs, because the test later reads the service's foreground
        // notification for its cancel action.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The system side: the service the sheets bind to.
        val service = Robolectric.buildService(OfflineDownloadService::class.java).create()
        val serviceIntent = Intent(app, OfflineDownloadService::class.java)
        // Robolectric does not connect bindService to a real service; this registers the built
        // service's binder so that a bind from the app receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, OfflineDownloadService::class.java), service.get().onBind(serviceIntent))
        // Built without an intent; onboarding is already marked finished, so the main screen stays
        // open.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Nothing in the app opens the overview; it is shown in the sheet container.
        OfflineOverviewBottomSheetFragment.create().show(main.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val overview = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) as OfflineOverviewBottomSheetFragment
        val list = overview.requireView().requireViewById<RecyclerView>(R.id.offline_overview_list)
        val adapter = list.adapter as TourAdapter
        // The overview list fills in asynchronously; this waits until an OfflineNewItem is among
        // its items.
        waitFor { (0 until adapter.itemCount).any { adapter.getItemAt(it) is OfflineNewItem } }
        val newItem = (0 until adapter.itemCount).first { adapter.getItemAt(it) is OfflineNewItem }
        // Scrolls first, since findViewHolderForAdapterPosition returns null for a position that
        // is not laid out.
        list.scrollToPosition(newItem)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(newItem)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Clicking the new item puts the area sheet into the same container in place of the
        // overview.
        val area = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) as OfflineAreaBottomSheetFragment
        // The user picks a 4 km square around Thun on the map, first on a device with no space left.
        val overlay = ReflectionHelpers.getField<StandinOfflineOverlayHandler>(area, "offlineOverlayHandler")
        // The corners are top-left, then bottom-right in LV95: east grows from 2612000 to 2616000
        // while north falls from 1180000 to 1176000.
        val thun = OfflineTile(Lv95Coordinate(2612000.0, 1180000.0), Lv95Coordinate(2616000.0, 1176000.0))
        overlay.tapOn(thun)
        val button = area.requireView().requireViewById<Button>(R.id.bottom_button)
        val warning = area.requireView().requireViewById<TextView>(R.id.warning_text)
        waitFor { warning.isShown }
        assertEquals(app.getString(R.string.offline_maps_not_enough_space_on_device), warning.text.toString())
        assertFalse(button.isEnabled)
        // Then with its storage mounted and space free.
        val tiles = File(TilesRepository.getTilesDirectory(app))
        ShadowEnvironment.setExternalStorageState(tiles, Environment.MEDIA_MOUNTED)
        // Registers 1,000,000 total, free and available blocks for the tiles directory; before
        // this the directory had no stats, and the sheet showed the no-space warning.
        ShadowStatFs.registerStats(tiles, 1_000_000, 1_000_000, 1_000_000)
        // Selects the same area again so the sheet checks space again with the new stats.
        overlay.tapOn(thun)
        waitFor { button.isEnabled && button.visibility == View.VISIBLE }
        assertFalse(warning.isShown)
        tapOnScreen(main, button)
        shadowOf(Looper.getMainLooper()).idle()

        // Robolectric records the started service rather than running it, so the test passes the
        // intent to onStartCommand itself, with flags 0 and start id 1.
        val start = shadowOf(app).nextStartedService
        assertEquals(OfflineDownloadService::class.java.name, start.component!!.className)
        service.withIntent(start).startCommand(0, 1)
        val progress = area.requireView().requireViewById<ProgressBar>(R.id.bottom_progress)
        waitFor { progress.progress > 0 }
        // Progress must be strictly between 0 and 100, so the download is still running when the
        // cancel arrives.
        assertTrue(progress.progress in 1..99)
        assertEquals(app.getString(R.string.cancel_button), button.text.toString())

        // The notification's cancel action goes through the receiver back to the service.
        val notification = shadowOf(service.get()).lastForegroundNotification
        // Drains the recorded service starts so that the next one read is the start made by the
        // notification action.
        while (shadowOf(app).nextStartedService != null) Unit
        // Sends the notification's first action; its PendingIntent goes through the receiver,
        // which starts the service again with the cancel action.
        notification.actions.first().actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val cancel = shadowOf(app).nextStartedService
        assertEquals("ch.admin.swisstopo.ACTION_CANCEL", cancel.action)
        // Start id 2 follows the first start command.
        service.withIntent(cancel).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service.get()).isStoppedBySelf)

        // The tiles just fetched are as new as the server's maps: the overview offers no update.
        val seen = mutableListOf<TileUpToDateInfo>()
        // The view model is scoped to the activity, so the overview's check reports here;
        // observeForever records every value, including ones emitted with no UI observer.
        ViewModelProvider(main)[DownloadViewModel::class.java].tileUpToDateInfo.observeForever { seen += it }
        // Only values after this count, so the check compares the info from the reopened overview.
        val before = seen.size
        OfflineOverviewBottomSheetFragment.create().show(main.supportFragmentManager)
        waitFor { seen.size > before }
        assertEquals(TileUpToDateInfo.UP_TO_DATE, seen.last())
        shadowOf(Looper.getMainLooper()).idle()
        val again = (sheet(main) as OfflineOverviewBottomSheetFragment).requireView().requireViewById<RecyclerView>(R.id.offline_overview_list).adapter as TourAdapter
        assertTrue((0 until again.itemCount).none { again.getItemAt(it) is UpdateAvailableItem })
    }

    @Test
    fun tourOfflineSheetEstimatesTheShownBackgroundMap() {
        val gpx = """<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Emme</name><trkseg>
            <trkpt lat="46.93" lon="7.62"/><trkpt lat="46.95" lon="7.64"/><trkpt lat="46.98" lon="7.65"/></trkseg></trk></gpx>"""
        // Only the activity is needed; the tour id is ignored.
        val (main, _) = startWithTourDetail(gpx)
        tapOnScreen(main, sheet(main)!!.requireView().requireViewById(R.id.tour_detail_download_button))
        waitFor { (sheet(main) as? OfflineTourBottomSheetFragment)?.view != null }
        // This view model is scoped to the offline tour sheet, not the activity, so it holds that
        // sheet's estimate.
        val model = ViewModelProvider(sheet(main)!!)[DownloadViewModel::class.java]
        waitFor { model.offlineDownloadInfo.value?.isTour == true }
        val info = model.offlineDownloadInfo.value!!
        // The estimate must use exactly one background map, the map's default one.
        assertEquals(listOf(ViewModelProvider(main)[MapViewModel::class.java].defaultBackgroundLayer()), info.layers.backgroundLayers)
        assertTrue(info.diskSpace > 0)
        boxOnScreen(main, sheet(main)!!.requireView().requireViewById(R.id.bottom_button))
    }
}
