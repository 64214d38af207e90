/*
 * Abstract receiver for download progress and completion, handed to the native prepare calls.
 */
package ch.admin.swisstopo.app.shared.download

abstract class DownloadProgressCallbacks {

    abstract fun didUpdateDownloadProgress(progress: Float, remainingTime: Long)

    abstract fun didFinishDownload(tilesetId: Long, success: Boolean)

}
