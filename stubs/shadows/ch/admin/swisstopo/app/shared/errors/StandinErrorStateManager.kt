// Stand-in for the native ErrorStateManager of libswisstopo_app_shared: keeps the listeners, the
// error codes to ignore per layer and the map engine's error manager. The engine stand-in's
// ErrorManager reports no load errors, so the state stays OK; a new listener is told the current
// state when it is added.
package ch.admin.swisstopo.app.shared.errors

import io.ralmetra.mapscore.shared.map.ErrorManager

class StandinErrorStateManager : ErrorStateManager() {
    private val listeners = LinkedHashSet<AppErrorListener>()
    private val ignored = HashMap<String, HashSet<String>>()
    private var errorManager: ErrorManager? = null
    private var state = AppErrorState(AppErrorStateType.OK, ArrayList(), ArrayList())

    @Synchronized
    override fun addIgnoredErrorCodes(codes: HashMap<String, HashSet<String>>) {
        codes.forEach { (layer, set) -> ignored.getOrPut(layer) { HashSet() }.addAll(set) }
    }

    @Synchronized
    override fun addErrorListener(listener: AppErrorListener) {
        if (listeners.add(listener)) listener.onErrorStateChanged(state)
    }

    @Synchronized
    override fun removeErrorListener(listener: AppErrorListener) {
        listeners.remove(listener)
    }

    @Synchronized
    override fun setErrorManager(errorManager: ErrorManager) {
        this.errorManager = errorManager
    }
}
