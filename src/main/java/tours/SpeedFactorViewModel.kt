package tours

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn

class SpeedFactorViewModel : ViewModel() {
    
    private val speedFactorMutable = MutableStateFlow(1.0f)
    
   
    /**
     * Upstream keeps running 5 s after the last collector leaves. The initial 1.0f matches the
     * mutable flow's starting value.
     */
    val speedFactorState = speedFactorMutable
        .debounce(20) // This will call the consumer only if no new value is emitted within 20ms
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 1.0f)
    
    fun setSpeedFactor(factor: Float) {
        speedFactorMutable.value = factor
    }

    companion object
}
