/*
 * Holds an optional progress fraction for observers, where null clears it.
 */
package tours

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ProgressViewModel : ViewModel() {
    private val progressData = MutableLiveData<Double?>()
    val progress: LiveData<Double?>
        get() = progressData

    fun clearProgress() {
        progressData.value = null
    }

    fun setProgress(progress: Double?) {
        // Clamps to 0..1, so 1.4 becomes 1.0; null passes through.
        progressData.value = progress?.let { it.coerceIn(0.0, 1.0) }
    }
}
