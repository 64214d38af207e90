/*
 * Hooks for an offline overlay: checking one offline tile, and reacting to a click on a download
 * entry.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile

abstract class OfflineOverlayCallbacks {

    abstract fun checkOfflineTile(tile: OfflineTile)

    abstract fun didClick(info: OfflineDownloadInfo)
}
