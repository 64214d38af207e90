package ch.admin.swisstopo.offline

import java.io.File

/**
 * Represents the state of a download operation. The flag `isTerminalState` tells whether the state
 * is a terminal one; [PROGRESS] is not.
 */
sealed class DownloadState(val isTerminalState: Boolean) {

    /**
     * Terminal state without any download data.
     */
    object Idle : DownloadState(true)

    /**
     * Non-terminal state of a download that is not running.
     */
    object Stopped : DownloadState(false)

    /**
     * Represents a state when the download has finished with no error.
     *
     * @param tilesetId ID of the downloaded tileset if any.
     */
    data class Downloaded(
        val tilesetId: Long? = null,
        val etag: String? = null,
        val file: File? = null,
    ) : DownloadState(true)

    /**
     * Represents the state of a download operation that has failed.
     */
    object Failed : DownloadState(true)

    /**
     * Non-terminal state used when neither side of a merge holds a progress, failure or download.
     */
    object Ready : DownloadState(false)

    /**
     * Marker state used to store the current download progress.
     *
     * @param remainingTime time remaining to finish downloading; only shown when greater than zero
     */
    data class PROGRESS(
        val progress: Float,
        val remainingTime: Long
    ) : DownloadState(false)

    companion object {
        /**
         * Computes a new state obtained from merging left and right hand sides.
         */
        fun merge(lhs: DownloadState?, rhs: DownloadState?): DownloadState? {
            // Precedence: a null side yields the other (both null gives null), then any PROGRESS,
            // then Failed, then Downloaded, else Ready.
            return when {
                lhs == null || rhs == null -> lhs ?: rhs
                // Only PROGRESS sides count. PROGRESS(0.2, 30) with PROGRESS(0.6, 10) gives
                // PROGRESS(0.4, 40), and PROGRESS(0.5, 20) with Failed gives PROGRESS(0.5, 20).
                lhs is PROGRESS || rhs is PROGRESS -> {
                    // Average the progress of both sides and add up their remaining times.
                    val progress = listOfNotNull(
                        (lhs as? PROGRESS)?.progress,
                        (rhs as? PROGRESS)?.progress
                    ).map { it.toDouble() }.average()
                        .let { if (it.isNaN()) 0.0 else it }.toFloat()
                    val remainingTime =
                        ((lhs as? PROGRESS)?.remainingTime ?: 0L) + ((rhs as? PROGRESS)?.remainingTime
                            ?: 0L)
                    PROGRESS(progress, remainingTime)
                }

                lhs is Failed || rhs is Failed -> Failed
                // The merged Downloaded has no tileset ID, etag or file, even when either side had
                // them.
                lhs is Downloaded || rhs is Downloaded -> Downloaded()
                else -> Ready
            }
        }
    }
}
