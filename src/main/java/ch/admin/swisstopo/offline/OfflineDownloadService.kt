/*
 * Runs offline downloads as a foreground service: map tiles go through DownloadHelper and search
 * databases through FileDownloadServiceController. Clients bind through DownloadBinder to queue
 * area, tour or tile-update downloads and to mark search types ready. Each of these entry points
 * sets the shared state to RUNNING, then runDownloadTasks starts one map job and one search job on
 * lifecycleScope. The map state and the per-type search states feed one combined flow, which
 * drives the progress notification. When a job ends it clears its own reference and calls reset,
 * which stops the service once neither job is active; the cancel action stops everything at once.
 */
package ch.admin.swisstopo.offline

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import ch.admin.swisstopo.R
import app.mapui.TilesetDownloadCallbacks
import app.offline.OfflineSearchType as DatabaseType
import app.offline.DownloadHelperHolder
import app.offline.OfflineStateHolder
import app.offline.OfflineStateListener
import app.offline.OfflineState as ServiceState
import ch.admin.swisstopo.offline.DownloadState as OfflineDownloadState
import notification.NotificationType
import app.util.hasPermission
import app.util2.NotificationHelper
import ch.admin.swisstopo.app.shared.download.DownloadHelper
import ch.admin.swisstopo.app.shared.download.LayerList
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import importer.FileDownloadServiceController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import java.util.LinkedList

class OfflineDownloadService : LifecycleService(), OfflineStateListener {

    private lateinit var downloadHelper: DownloadHelper
    /**
     * Holds the job that waits on the tile workers; it is null or finished when no map download is
     * running.
     */
    private var mapDataJob: Job? = null
    private lateinit var fileDownloader: FileDownloadServiceController

    private var searchDataJob: Job? = null

    /**
     * Set by the cancel action and cleared by every start path, so it reflects only the latest
     * request.
     */
    private var cancelled = false

    private val mapDataState = MutableStateFlow<OfflineDownloadState?>(null)

    /**
     * Holds one entry per search database type; a type with no entry has never been marked ready.
     */
    private val typeStates = MutableStateFlow<Map<DatabaseType, OfflineDownloadState>>(emptyMap())

    /**
     * Reduces all per-type search states to one state for the notification. If every type is
     * Downloaded the result is Downloaded; otherwise any progress wins, then Ready, then Failed.
     * For example, a map holding one Downloaded and one Failed type yields Failed, and an empty
     * map yields null.
     */
    private val downloadStates: Flow<OfflineDownloadState?> = typeStates.map { map ->
        if (map.isEmpty()) null
        else {
            val ready = map.filter { it.value is OfflineDownloadState.Ready }
            val progress = map.filter { it.value is OfflineDownloadState.PROGRESS }
            val downloaded = map.filter { it.value is OfflineDownloadState.Downloaded }
            val failed = map.filter { it.value is OfflineDownloadState.Failed }

            when {
                downloaded.size == map.size -> OfflineDownloadState.Downloaded()
                progress.isNotEmpty() -> {
                    val progressSum = progress.values.sumOf {
                        (it as OfflineDownloadState.PROGRESS).progress.toDouble()
                    }
                    // Averages only the types in progress, so finished types do not count. For
                    // example, PROGRESS(0.5, 30) and PROGRESS(0.25, 10) give progress 0.375 and
                    // remaining time 40, since remaining times are summed, not averaged.
                    val progressMean = progressSum / progress.size

                    val remainingTimeSum = progress.values.sumOf {
                        (it as OfflineDownloadState.PROGRESS).remainingTime
                    }

                    OfflineDownloadState.PROGRESS(
                        progress = progressMean.toFloat(),
                        remainingTime = remainingTimeSum
                    )
                }

                ready.isNotEmpty() -> OfflineDownloadState.Ready
                failed.isNotEmpty() -> OfflineDownloadState.Failed

                else -> null
            }
        }
    }

    /**
     * Pairs the latest map state with the aggregated search state; combine emits only after both
     * flows have produced a value.
     */
    private val serviceDownloadState = combine(mapDataState, downloadStates, ::ServiceDownloadState)

    private val binder = DownloadBinder()

    private val serviceState = OfflineStateHolder

    private var stateCollectionJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        // Starts each service instance from INITIAL in the shared holder, so a STOPPED value left
        // by an earlier instance does not block notification updates.
        serviceState.setState(ServiceState.INITIAL)
        downloadHelper = DownloadHelperHolder.getHelper(this)
        fileDownloader = FileDownloadServiceController.create(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelNotification()
        downloadHelper.cancelCurrentDownload()
        searchDataJob?.cancel()
        stateCollectionJob?.cancel()
    }

    /**
     * Queues a search database for download. A type that is already Ready or in progress is left
     * alone; a Downloaded or Failed type is reset to Ready, so the same call also retries a failed
     * type.
     */
    private fun markTypeReady(type: DatabaseType) {
        serviceState.setState(ServiceState.RUNNING)
        cancelled = false
        val state = typeStates.value[type]
        if (state is OfflineDownloadState.Ready || state is OfflineDownloadState.PROGRESS) {
            return
        }
        // Both branches give the same map; the first adds the key and the second overwrites it.
        if (state == null) {
            typeStates.update { it + (type to OfflineDownloadState.Ready) }
        } else {
            typeStates.update { it.toMutableMap().apply { put(type, OfflineDownloadState.Ready) } }
        }
        runDownloadTasks()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Calls startForeground on every start command, before any intent is handled.
        startForegroundNotification()
        if (intent != null) {
            handleIntent(intent)
        }

        // Restarting the collector keeps a single subscriber posting notification updates, however
        // many start commands arrive.
        stateCollectionJob?.cancel()
        stateCollectionJob = lifecycleScope.launch {
            serviceDownloadState.collect { state ->
                updateNotification(state)
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    @SuppressLint("MissingPermission") // permission is checked in hasPermission()
    private fun updateNotification(serviceDownloadState: ServiceDownloadState) {
        // After the service has stopped, late emissions from the combined flow must not post the
        // notification again.
        if (serviceState.state.value == ServiceState.STOPPED) {
            return
        }

        if (!this.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            return
        }

        val mapDataDownloadState = serviceDownloadState.mapDataDownloadState
        val searchDataDownloadState = serviceDownloadState.searchDataDownloadState

        // Prefers map progress over search progress, so the bar follows the tile download whenever
        // both are running.
        val progress = (mapDataDownloadState as? OfflineDownloadState.PROGRESS)?.progress
            ?: (searchDataDownloadState as? OfflineDownloadState.PROGRESS)?.progress

        // Picks the subtitle in the same order as the progress. It is null once neither part is
        // Ready or in progress, for example after everything has finished.
        val subtitle = when {
            mapDataDownloadState is OfflineDownloadState.Ready || mapDataDownloadState is OfflineDownloadState.PROGRESS -> {
                getString(R.string.touren_detail_offline_footer_load_map_subtitle)
            }

            searchDataDownloadState is OfflineDownloadState.Ready || searchDataDownloadState is OfflineDownloadState.PROGRESS -> {
                getString(R.string.android_offline_data_download_notification_subtitle_search_data)
            }

            else -> null
        }

        val notification = NotificationHelper.buildNotification(
            this,
            NotificationType.DOWNLOAD,
            getString(R.string.android_offline_data_download_notification_title),
            subtitle,
            progress,
            buildCancelActions()
        )

        // Uses the same notification id that startForeground used on this API level, so each
        // update replaces the foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For Android 10 and newer update the notification within the foreground service
            NotificationManagerCompat.from(this).notify(
                1,
                notification
            )
        } else {
            // For older versions post a new notification
            NotificationManagerCompat.from(this).notify(
                8935,
                notification
            )
        }
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return binder
    }

    /**
     * A null state is ignored rather than stored.
     */
    override fun setState(state: ServiceState?) {
        state?.let { this.serviceState.setState(it) }
    }

    /**
     * Ends the service only when neither download job is still active; each job calls this after
     * clearing its own reference.
     */
    override fun reset() {
        if (hasActiveJobs()) return

        cancelNotification()
        stopServiceIfIdle()
    }

    // Reports the cancelled flag.
    override val isActive: Boolean
        get() = cancelled

    /**
     * Called with tile download progress; it writes straight into the map half of the combined
     * state.
     */
    override fun onStateChanged(state: OfflineDownloadState) {
        mapDataState.value = state
    }

    private fun startForegroundNotification() {
        // Shows a preparing message with no progress value until the first state update arrives.
        val notification: Notification = NotificationHelper.buildNotification(
            this,
            NotificationType.DOWNLOAD,
            getString(R.string.android_offline_data_download_notification_title),
            getString(R.string.android_offline_data_download_notification_subtitle_preparing),
            actions = buildCancelActions(),
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification)
        } else {
            startForeground(8935, notification)
        }
    }

    private fun cancelNotification() {
        // Cancels only the id 8935 notification; the foreground notification is removed by
        // stopForeground in stopServiceIfIdle.
        NotificationManagerCompat.from(this).cancel(8935)
    }

    private fun runDownloadTasks() {
        // Starts a map job only if none is running, so repeated start calls join the work in
        // progress instead of doubling it.
        if (mapDataJob?.isActive != true) {
            mapDataJob = lifecycleScope.launch {
                val concurrentDownloads = 8
                val jobs = List(concurrentDownloads) {
                    // Each worker runs in a fresh IO scope, not as a child of mapDataJob, and
                    // keeps calling the helper until it returns false.
                    CoroutineScope(Dispatchers.IO).launch {
                        do {
                            val result = downloadHelper.runDownloadTasks(concurrentDownloads.toLong())
                        } while (result)
                    }
                }
                jobs.joinAll()
                // Cleared before reset, because this coroutine is still active at this point and
                // would otherwise make hasActiveJobs return true.
                mapDataJob = null
                reset()
            }
        }

        if (searchDataJob?.isActive != true) {
            searchDataJob = lifecycleScope.launch {
                val readyStates = LinkedList<DatabaseType>()
                // Reads the type states again on every pass, so types marked ready during a
                // download are picked up without a new job.
                while (true) {
                    readyStates.clear()
                    readyStates.addAll(typeStates.value.filterValues { it is OfflineDownloadState.Ready }.keys)
                    if (readyStates.isEmpty()) {
                        break
                    }

                    // The chosen type is set to PROGRESS at once by downloadOfflineSearchData, so
                    // it is not chosen again on the next pass.
                    val nextJob = readyStates.pop()
                    downloadOfflineSearchData(nextJob)
                }
                searchDataJob = null
                reset()
            }
        }

        // Just after launching, the jobs count as active, so this returns early; it stops the
        // service only when neither job could be started.
        reset()
    }

    private fun hasActiveJobs(): Boolean {
        return mapDataJob?.isActive == true || searchDataJob?.isActive == true
    }

    private fun stopServiceIfIdle() {
        // The check makes a second call a no-op, for example when a cancel comes after a job has
        // already run reset.
        if (serviceState.state.value != ServiceState.STOPPED) {
            serviceState.setState(ServiceState.STOPPED)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun buildCancelActions(): List<NotificationCompat.Action> {
        return buildList {
            // The action string matches the one handleIntent reacts to.
            val cancelIntent = Intent(this@OfflineDownloadService, OfflineDownloadReceiver::class.java).apply {
                action = "ch.admin.swisstopo.ACTION_CANCEL"
            }
            val cancelPendingIntent =
                PendingIntent.getBroadcast(this@OfflineDownloadService, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            add(
                NotificationCompat.Action(
                    R.drawable.ic_stop,
                    this@OfflineDownloadService.getString(R.string.touren_download_popup_cancel_loading_view_title),
                    cancelPendingIntent
                )
            )
        }
    }

    private suspend fun downloadOfflineSearchData(type: DatabaseType) {
        // Takes the type out of the Ready set before the file transfer begins.
        setTypeState(type, OfflineDownloadState.PROGRESS(0.0f, 0))
        val urlString = type.url
        val offlineSearchFile = type.getTargetFile(this)

        try {
            var etag: String? = null
            // The callback stores the ETag from the response, so the final Downloaded state can
            // carry it.
            val downloadTask = fileDownloader.downloadFile(url = urlString, destinationFile = offlineSearchFile) {
                etag = it
            }

            downloadTask.collectLatest { progress ->
                val state = if (progress.progress >= 1f) {
                    OfflineDownloadState.Downloaded(
                        etag = etag,
                        file = offlineSearchFile
                    )
                } else {
                    OfflineDownloadState.PROGRESS(
                        progress = progress.progress,
                        remainingTime = progress.estimatedRemainingTimeInSeconds
                    )
                }
                setTypeState(type, state)
            }

            // Written again after the flow completes, so the stored state has the final ETag, even
            // if it arrived after the last progress value.
            setTypeState(
                type,
                OfflineDownloadState.Downloaded(
                    etag = etag,
                    file = offlineSearchFile
                )
            )
        } catch (e: Exception) {
            setTypeState(type, OfflineDownloadState.Failed)
            offlineSearchFile.delete()
        }
    }

    private fun prepareTileUpdates() {
        // Prepares tile updates on the calling thread and then starts or joins the download jobs.
        downloadHelper.prepareUpdateTiles(false, TilesetDownloadCallbacks.getOrCreate(this))
        runDownloadTasks()
    }

    private fun startAreaDownloadService(offlineTile: OfflineTile, layerList: LayerList, thumbnail: ByteArray) {
        serviceState.setState(ServiceState.RUNNING)
        cancelled = false
        // Keeps an existing progress value; any other state becomes PROGRESS(0, 0), so the
        // notification shows map data while the area is prepared.
        mapDataState.update { it as? OfflineDownloadState.PROGRESS ?: OfflineDownloadState.PROGRESS(0f, 0) }
        lifecycleScope.launch {
            // Area preparation runs on the IO dispatcher; runDownloadTasks is called only after it
            // completes, so the workers see the new tiles.
            withContext(Dispatchers.IO) {
                downloadHelper.prepareDownloadRectangle(
                    offlineTile,
                    layerList,
                    thumbnail,
                    TilesetDownloadCallbacks.getOrCreate(this@OfflineDownloadService)
                )
            }
            runDownloadTasks()
        }
    }

    private fun startTourDownloadService(tourDetailId: Long, layerList: LayerList, thumbnail: ByteArray) {
        serviceState.setState(ServiceState.RUNNING)
        cancelled = false
        mapDataState.update { it as? OfflineDownloadState.PROGRESS ?: OfflineDownloadState.PROGRESS(0f, 0) }
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                downloadHelper.prepareDownloadTour(
                    tourDetailId,
                    layerList,
                    thumbnail,
                    TilesetDownloadCallbacks.getOrCreate(this@OfflineDownloadService)
                )
            }
            runDownloadTasks()
        }
    }

    private fun handleIntent(intent: Intent) {
        when (intent.action) {
            "ch.admin.swisstopo.ACTION_CANCEL" -> {
                // Stops all work at once: the helper's current download, both jobs and the
                // notification collector. It then ends the service whatever state the jobs were
                // in.
                cancelled = true
                downloadHelper.cancelCurrentDownload()
                mapDataJob?.cancel()
                searchDataJob?.cancel()
                stateCollectionJob?.cancel()

                stopServiceIfIdle()
            }
        }
    }

    private fun setTypeState(type: DatabaseType, newState: OfflineDownloadState) {
        // Always copies the map, so collectors of typeStates get a new value on every change.
        typeStates.update { it.toMutableMap().apply { put(type, newState) } }
    }

    inner class DownloadBinder : Binder() {
        fun getServiceDownloadStates(): Flow<ServiceDownloadState> {
            return serviceDownloadState
        }

        /**
         * A read-only view of the map state, so a bound client cannot change it.
         */
        val mapDataStateFlow: StateFlow<OfflineDownloadState?>
            get() = mapDataState.asStateFlow()

        fun getSearchDataTypeDownloadState(type: DatabaseType): Flow<OfflineDownloadState?> {
            // Emits null for a type that has never been marked ready.
            return typeStates.map { it[type] }
        }

        fun startAreaDownload(offlineTile: OfflineTile, layerList: LayerList, thumbnail: ByteArray) {
            this@OfflineDownloadService.startAreaDownloadService(offlineTile, layerList, thumbnail)
        }

        fun markTypeReady(type: DatabaseType) {
            this@OfflineDownloadService.markTypeReady(type)
        }
        fun startTourDownload(tourDetailId: Long, layerList: LayerList, thumbnail: ByteArray) {
            this@OfflineDownloadService.startTourDownloadService(tourDetailId, layerList, thumbnail)
        }

        fun prepareTileUpdates() {
            this@OfflineDownloadService.prepareTileUpdates()
        }

        fun dismissType(type: DatabaseType) {
            // Resets the type to Ready just as markTypeReady does, and also restarts its download.
            markTypeReady(type)
        }
    }

    data class ServiceDownloadState(
        val mapDataDownloadState: OfflineDownloadState?,
        val searchDataDownloadState: OfflineDownloadState?,
    )

    companion object {

        const val MAX_DOWNLOADS = 8

        /**
         * The intent carries no action, so handleIntent does nothing with it; the start still
         * raises the foreground notification and the state collector.
         */
        fun createStartIntent(context: Context): Intent {
            val intent = Intent(context, OfflineDownloadService::class.java)
            return intent
        }

        /**
         * Check if there is an instance of this ForegroundService running.
         */
        fun isServiceRunning(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val services = manager.getRunningServices(Integer.MAX_VALUE)
            if (services.isEmpty()) {
                return false
            }

            // Matches on the class name, so it finds a running instance of this service in any
            // process that the system reports.
            return services.any { it.service.className == OfflineDownloadService::class.java.name }
        }
    }
}
