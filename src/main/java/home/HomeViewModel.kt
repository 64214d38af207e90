package home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** State of the home sheet that the main screen follows: whether the layer button shows. */
class HomeViewModel : ViewModel() {

    /** Starts true, the layer button shows until the home sheet hides it (while searching). */
    private val showLayerButtonData = MutableLiveData(true)
    val showLayerButton: LiveData<Boolean> get() = showLayerButtonData

    fun setShowLayerButton(show: Boolean) {
        showLayerButtonData.value = show
    }
}
