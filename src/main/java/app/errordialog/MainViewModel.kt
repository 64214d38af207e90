package app.errordialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import java.util.concurrent.atomic.AtomicInteger
import tracker.ServiceStatus
import tracker.StatusHolder

/** Shell state of the main screen: the tracking pill, the tracker overlay count, the GPS button. */
class MainViewModel : ViewModel() {

    private val trackingPillHiddenData = MutableLiveData(false)
    val trackingPillHidden: LiveData<Boolean> get() = trackingPillHiddenData

    /** True while a tracking service runs. */
    val trackingActive: LiveData<Boolean> = StatusHolder.getStatus().map { it == ServiceStatus.RUNNING }

    /** Holders of the tracker overlay on the map; it is added at 0 -> 1 and removed at 1 -> 0. */
    val trackerOverlayCount = AtomicInteger(0)

    private val gpsButtonClickedData = MutableLiveData(false)
    val gpsButtonClicked: LiveData<Boolean> get() = gpsButtonClickedData

    fun setTrackingPillHidden(hidden: Boolean) {
        trackingPillHiddenData.value = hidden
    }

    fun setGpsButtonClicked(clicked: Boolean) {
        gpsButtonClickedData.value = clicked
    }
}
