/*
 * Contract for a component that is sent offline states and download-state changes, can be reset
 * and reports whether it is active.
 */
package app.offline

import ch.admin.swisstopo.offline.DownloadState

interface OfflineStateListener {
    fun setState(state: OfflineState?)
    fun reset()
    val isActive: Boolean

    fun onStateChanged(state: DownloadState)
}
