package app.compass

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

class SensorViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every call returns this one instance, so all observers share the same compass stream.
     */
    private val sensor = CompassLiveData(application)

    /** The compass heading in degrees, as the AR fragment reads it. */
    val heading: LiveData<Float> get() = sensor

    fun getSensorData(): LiveData<Float> {
        return sensor
    }
}
