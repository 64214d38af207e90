package power

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.PowerManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.storage.AppPreferences
import tracker.StatusHolder

/**
 * The battery saver state of the device at start, and the power mode the tracking services use:
 * the stored power mode is handed to the tracking status so a service bound later picks it up.
 */
class PowerViewModel(application: Application) : AndroidViewModel(application) {

    private val batterySaverData = MutableLiveData(false)
    val batterySaver: LiveData<Boolean> get() = batterySaverData

    fun setBatterySaver(activity: Activity) {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        batterySaverData.value = powerManager.isPowerSaveMode
        StatusHolder.setPowerMode(AppPreferences.getInstance(activity).getPowerMode())
    }
}
