package ch.admin.swisstopo.app.shared.errors

/**
 * A interface (protocol) to receive callbacks about error state changes.
 */
abstract class AppErrorListener {
    /**
     * Implementations are handed to native code through ErrorStateManager.addErrorListener and
     * called back from there.
     */
    abstract fun onErrorStateChanged(state: AppErrorState)
}
