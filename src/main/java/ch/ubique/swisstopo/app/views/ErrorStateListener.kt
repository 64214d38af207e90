/*
 * Forwards every error-state change from AppErrorListener to the map event callback unchanged,
 * including a null state.
 */
package ch.ubique.swisstopo.app.views

import ch.admin.swisstopo.app.shared.errors.AppErrorListener
import ch.admin.swisstopo.app.shared.errors.AppErrorState

import lib.app.core.map.view.callback.MapEventCallback

class ErrorStateListener(private val callback: MapEventCallback) : AppErrorListener() {
    override fun onErrorStateChanged(state: AppErrorState?) {
        callback.onErrorStateChanged(state)
    }
}
