package app.offline

/**
 * Listener for user actions on offline map items
 */
interface OfflineMapItemListener {
    /**
     * Callbacks take no arguments, so the receiver must already know which item they refer to.
     */
    fun onDownloadClick()

    fun onCancelClick()

    fun onUpdateClick()

    fun onDeleteClick()

    fun onOpenClick()

    fun onRetryClick()
}
