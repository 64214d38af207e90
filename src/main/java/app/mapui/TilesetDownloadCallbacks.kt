/*
 * Turns tileset download callbacks into DownloadState updates on an OfflineStateListener. A
 * lock-guarded finished flag makes progress updates that come after the finish callback do
 * nothing. On finish, an active listener gets Ready; otherwise it gets Downloaded with the tileset
 * id on success or Failed on error. Each finish path ends with reset.
 */
package app.mapui

import app.offline.OfflineState
import app.offline.OfflineStateListener
import ch.admin.swisstopo.app.shared.download.DownloadProgressCallbacks
import ch.admin.swisstopo.offline.DownloadState

/**
 * Receives tileset download progress callbacks and forwards them to the download listener.
 */
class TilesetDownloadCallbacks(private var downloadListener: OfflineStateListener) : DownloadProgressCallbacks() {
    /**
     * Set by didFinishDownload and never cleared here, so all progress after the first finish is
     * ignored.
     */
    private var isFinished = false
    /**
     * Keeps the last nonzero tileset id: a finish reported with id 0 sends Downloaded with the
     * previously stored id, or 0 if none was stored.
     */
    private var downloadedTilesetId = 0L
    private val lock = Object()

    override fun didFinishDownload(tilesetId: Long, success: Boolean) {
        synchronized(lock) {
            isFinished = true
            // The return inside synchronized releases the lock and skips the id, success and
            // failure handling below.
            if (downloadListener.isActive) {
                downloadListener.onStateChanged(DownloadState.Ready)
                downloadListener.reset()
                return
            }
        }

        if (tilesetId != 0L) {
            downloadedTilesetId = tilesetId
        }

        if (success) {
            downloadListener.onStateChanged(DownloadState.Downloaded(downloadedTilesetId))
        } else {
            downloadListener.onStateChanged(DownloadState.Failed)
        }

        downloadListener.reset()
    }

    override fun didUpdateDownloadProgress(progress: Float, remainingTime: Long) {
        synchronized(lock) {
            if (isFinished) return

            downloadListener.apply {
                setState(OfflineState.RUNNING)
                onStateChanged(DownloadState.PROGRESS(progress, remainingTime))
            }
        }
    }

    companion object {
        private var instance: TilesetDownloadCallbacks? = null

        fun getOrCreate(downloadListener: OfflineStateListener): TilesetDownloadCallbacks {
            return instance ?: synchronized(this) {
                instance ?: TilesetDownloadCallbacks(downloadListener)
            }
        }
    }
}
