package settings

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.storage.AppPreferences
import app.storage.LocationDatabaseRepository
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.helpers.UserColorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    val settingsRepository = AppPreferences.getInstance(application)

    /**
     * Registered in init, after powerSaveMode is initialized, so onReceive never sees it
     * uninitialized.
     */
    private val powerSaveReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerSaveMode.value = pm.isPowerSaveMode
        }
    }

    /**
     * Seeded from the current system state, since the broadcast only reports later changes.
     */
    private val powerSaveMode = MutableStateFlow(
        (application.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
    )
    val powerSaveModeFlow: StateFlow<Boolean> = powerSaveMode.asStateFlow()

    private val powerModeState = MutableStateFlow(settingsRepository.getPowerMode())
    val powerModeFlow: StateFlow<PowerMode?> = powerModeState.asStateFlow()

    init {
        val powerSaveIntentFilter = IntentFilter().apply {
            addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        }
        application.registerReceiver(powerSaveReceiver, powerSaveIntentFilter)
    }

    override fun onCleared() {
        // Pairs with the registration in init, so the receiver does not outlive this model.
        getApplication<Application>().unregisterReceiver(powerSaveReceiver)
    }

    var offlineSettingEnabled: Boolean = false

    var elevationSettingEnabled: Boolean = false

    var batterySettingEnabled: Boolean = true

    val tourMigrator = TourDatabaseRepository.getInstance(application)
    val colorRepository = LocationDatabaseRepository.getInstance(application)
    /**
     * Holds the default color until loadTourDefaultColor replaces it with the stored one.
     */
    private val tourColor = MutableStateFlow(UserColorHelper.defaultColor())
    val tourColorFlow: StateFlow<UserColor> = tourColor.asStateFlow()

    /**
     * Runs after tourColor is initialized, because Kotlin runs initializers and init blocks in
     * declaration order.
     */
    init {
        loadTourDefaultColor()
    }

    fun loadSettings() {
        batterySettingEnabled = settingsRepository.isMetricMode
        offlineSettingEnabled = settingsRepository.isScaleUi
        elevationSettingEnabled = settingsRepository.isDistanceUi
    }

    fun refreshPowerMode() {
        powerModeState.value = settingsRepository.getPowerMode()
    }

    fun setDefaultColor(userColor: UserColor) {
        viewModelScope.launch(Dispatchers.IO) {
            tourMigrator.setDefaultColor(userColor)
            // Both repositories are written before the flow, so collectors see the color only
            // after it is stored.
            colorRepository.setDefaultColor(userColor)
            tourColor.value = userColor
        }
    }

    fun setPowerMode(powerMode: PowerMode) {
        // The preference is written even when the mode is unchanged.
        if (powerMode != powerModeState.value) {
            powerModeState.value = powerMode
        }

        settingsRepository.setPowerMode(powerMode)
    }

    fun loadTourDefaultColor() {
        viewModelScope.launch(Dispatchers.IO) {
            // Reload and retry until the stored color replaces the current one atomically
            do {
                // If setDefaultColor changes the flow between this read and the store read,
                // compareAndSet fails and both are read again.
                val value = tourColor.value
                val newColor = tourMigrator.getDefaultColor()
            } while (!tourColor.compareAndSet(value, newColor))
        }
    }

    /** Scale bar flags for the main screen's ScaleView: draw the distance label. */
    fun getScaleSystem(): Boolean = settingsRepository.isDistanceUi

    /** Scale bar flags for the main screen's ScaleView: draw the scale ratio. */
    fun getScaleStyle(): Boolean = settingsRepository.isScaleUi

    /** True for metric units on the scale bar. */
    fun getScaleUnit(): Boolean = settingsRepository.isMetricMode

    /** The power mode as stored (never null: the first mode when nothing is stored). */
    fun powerMode(): StateFlow<PowerMode> = powerModeState.asStateFlow()

    /** The map's view is gone: the power mode is read again, so the next map starts from the stored one. */
    fun onMapDestroyed() = refreshPowerMode()
}
