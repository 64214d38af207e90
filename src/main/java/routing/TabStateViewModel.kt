/*
 * Stores one integer tab index as a state flow that starts at 0. setState overwrites the index,
 * and observers collect it from stateFlow.
 */
package routing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TabStateViewModel(application: Application) : AndroidViewModel(application) {
    private val state = MutableStateFlow(0)

    val stateFlow : StateFlow<Int> = state.asStateFlow()

    fun setState(state: Int) {
        this.state.value = state
    }
}
