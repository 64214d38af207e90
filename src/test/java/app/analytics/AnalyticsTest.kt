package app.analytics

import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import app.insights.EventStorage
import ch.ubique.android.telmeto.worker.EventBatchUploadWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.UUID
import androidx.work.ListenableWorker

/** B1: an event is stored only with consent, and the upload worker sends it to the analytics server. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val eventsFile get() = File(app.cacheDir, "app-insights/events.json")

    /** The SDK stores on its own IO scope: the keys in its file once they match, or after 30 s. */
    private fun storedKeys(expected: List<String>): List<String> {
        var keys = emptyList<String>()
        for (i in 0 until 300) {
            keys = if (eventsFile.exists()) Regex("\"key\":\"(\\w+)\"").findAll(eventsFile.readText()).map { it.groupValues[1] }.toList() else emptyList()
            if (keys == expected) break
            Thread.sleep(100)
        }
        return keys
    }

    @Test
    fun eventStoredOnlyWithConsentAndUploaded() {
        // The SDK has set up its store on the start.
        for (i in 0 until 300) if (eventsFile.parentFile!!.isDirectory) break else Thread.sleep(100)
        // The first start has no consent: the first event is not recorded, the one after consent is.
        AnalyticsManager.trackEvent(AnalyticsEvent.PoiShareLinkOpened)
        AnalyticsManager.setTrackingEnabled(true)
        AnalyticsManager.trackEvent(AnalyticsEvent.ShareLinkOpened)
        assertEquals(listOf("shareLinkOpened"), storedKeys(listOf("shareLinkOpened")))

        val request = EventBatchUploadWorker.buildWorkRequest("exampleapp", "https://insights.example", false)
        val wm = WorkManagerImpl.getInstance(app)
        val params = WorkerParameters(
            UUID.randomUUID(), request.workSpec.input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            wm.configuration.executor, Dispatchers.Default, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor),
        )
        val result = runBlocking { EventBatchUploadWorker(app, params).doWork() }

        // The stand-in server accepted the one batch; nothing is left to send.
        assertEquals(ListenableWorker.Result.success(), result)
        assertTrue(EventStorage.getInstance(app).getBatchesCopy().isEmpty())
        assertEquals(emptyList<String>(), storedKeys(emptyList()))
    }
}
