/*
 * View state for the names and addresses search data: downloaded and update flags, plus an
 * optional download state for each, defaulting to false or null.
 */
package app.offline

import ch.admin.swisstopo.offline.DownloadState

data class OfflineSearchDataViewState(
    val swissnamesDownloaded: Boolean = false,
    val swissnamesUpdateAvailable: Boolean = false,
    val swissnamesDownloadState: DownloadState? = null,
    val addressesDownloaded: Boolean = false,
    val addressesUpdateAvailable: Boolean = false,
    val addressesDownloadState: DownloadState? = null,
)
