package app.offline

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide holder of the current offline state: it starts at INITIAL, and collectors of state
 * get the value passed to setState.
 */
object OfflineStateHolder {

    private val mutableState: MutableStateFlow<OfflineState> = MutableStateFlow(OfflineState.INITIAL)
    val state: StateFlow<OfflineState> = mutableState.asStateFlow()

    fun setState(state: OfflineState) {
        // StateFlow passes on only values that differ, so setting an equal state notifies no one.
        mutableState.value = state
    }

}
