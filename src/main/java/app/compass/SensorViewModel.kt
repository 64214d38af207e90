package app.compass

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

class SensorViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every call returns this one instance, so all observers share the same compass stream.
     */
    private val sensor = CompassLiveData(application)

    fun getSensorData(): LiveData<Float> {
        return sensor
    }
}
