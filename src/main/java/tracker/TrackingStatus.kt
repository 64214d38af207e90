package tracker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import settings.PowerMode

/** Whether a tracking service is running. */
enum class ServiceStatus { RUNNING, NOT_RUNNING }

/** The state a tracking service reports: idle, waiting for the first fix, recording, paused. */
enum class TrackingState { IDLE, SEARCHING, RUNNING, PAUSED }

/** Process-wide state of the tracking services, read by the screens. */
object StatusHolder {
    private val status = MutableLiveData(ServiceStatus.NOT_RUNNING)
    private val mode = MutableLiveData(PowerMode.NORMAL)

    /** The power mode that picks the service at bind time (LOW: the service without notification). */
    val powerMode: LiveData<PowerMode> get() = mode

    fun getStatus(): LiveData<ServiceStatus> = status

    /** postValue: the services set it from their lifecycle and from any thread. */
    fun setServiceStatus(serviceStatus: ServiceStatus) = status.postValue(serviceStatus)

    fun setPowerMode(powerMode: PowerMode) = mode.postValue(powerMode)
}
