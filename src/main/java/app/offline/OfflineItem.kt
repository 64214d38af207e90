/*
 * The status text and optional download state that OfflineItemDiffCallback compares between rows.
 */
package app.offline

import ch.admin.swisstopo.offline.DownloadState

interface OfflineItem {
    val statusText: String
    /**
     * Rows with no download progress keep the null default.
     */
    val info: DownloadState?
        get() = null
}
