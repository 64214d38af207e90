package app.location2

import android.Manifest
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import io.ralmetra.gps.shared.gps.GpsMode

/**
 * The user's position, heading and GPS button state, shared by the main activity, the map and
 * the bottom sheets (activity scoped).
 *
 * The GPS button cycles STANDARD -> FOLLOW -> FOLLOW_AND_TURN -> FOLLOW. Without location
 * permission the button asks for it ([permission]); with the location service switched off it
 * reports [disabled].
 */
class GpsViewModel(application: Application) : AndroidViewModel(application) {

    enum class GpsState {
        PASSIVE,
        FOLLOW,
        FOLLOW_AND_COMPASS,
    }

    private val locationLiveData = LocationLiveData(application)
    private val headingLiveData = HeadingLiveData(application)
    private val gpsModeData = MutableLiveData(GpsMode.STANDARD)
    private val stateData = MutableLiveData(GpsState.PASSIVE)
    private val resolutionData = MutableLiveData<PendingIntent>()
    private val disabledData = MutableLiveData<Unit>()
    private val permissionData = MutableLiveData<Boolean>()

    /** Runs once the location permission is granted (see [requestLocationPermission]). */
    private var pendingPermissionAction: (() -> Unit)? = null

    val location: LiveData<Location> get() = locationLiveData
    val currentLocation: LiveData<Location> get() = locationLiveData
    val heading: LiveData<Float> get() = headingLiveData
    val gpsMode: LiveData<GpsMode> get() = gpsModeData
    val state: LiveData<GpsState> get() = stateData
    val resolution: LiveData<PendingIntent> get() = resolutionData
    val disabled: LiveData<Unit> get() = disabledData
    val permission: LiveData<Boolean> get() = permissionData

    /** True when the device's location service is switched on. */
    val locationEnabled: Boolean
        get() {
            val manager = getApplication<Application>().getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            return manager != null && LocationManagerCompat.isLocationEnabled(manager)
        }

    /** Permission given, location service on and a fix known. */
    val isLocationAvailable: Boolean
        get() = hasLocationPermission() && locationEnabled && locationLiveData.value != null

    fun location(): LiveData<Location> = location

    fun heading(): LiveData<Float> = heading

    fun gpsMode(): LiveData<GpsMode> = gpsMode

    fun hasLocationPermission(): Boolean {
        val context = getApplication<Application>()
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Sets the mode of the GPS layer. A following mode needs the permission; without it the
     * permission is asked for and the mode stays.
     */
    fun setGpsMode(mode: GpsMode) {
        if ((mode == GpsMode.FOLLOW || mode == GpsMode.FOLLOW_AND_TURN) && !hasLocationPermission()) {
            permissionData.value = true
            return
        }
        if (gpsModeData.value != mode) {
            gpsModeData.value = mode
        }
        publishButtonState(mode)
    }

    /** Maps the layer mode to the icon state of the GPS button. */
    fun publishButtonState(mode: GpsMode) {
        val newState = when (mode) {
            GpsMode.FOLLOW -> GpsState.FOLLOW
            GpsMode.FOLLOW_AND_TURN -> GpsState.FOLLOW_AND_COMPASS
            else -> GpsState.PASSIVE
        }
        if (stateData.value != newState) {
            stateData.value = newState
        }
    }

    /** The GPS button. */
    fun toggleGps() {
        if (!hasLocationPermission()) {
            permissionData.value = true
            return
        }
        if (!locationEnabled) {
            disabledData.value = Unit
            return
        }
        val next = when (gpsModeData.value) {
            GpsMode.FOLLOW -> GpsMode.FOLLOW_AND_TURN
            GpsMode.FOLLOW_AND_TURN -> GpsMode.FOLLOW
            else -> GpsMode.FOLLOW
        }
        if (locationLiveData.value == null) {
            locationLiveData.flush()
        }
        setGpsMode(next)
    }

    fun gpsGranted() {
        locationLiveData.flush()
        setGpsMode(GpsMode.FOLLOW)
        pendingPermissionAction?.invoke()
        pendingPermissionAction = null
    }

    fun gpsDenied() {
        pendingPermissionAction = null
        setGpsMode(GpsMode.STANDARD)
    }

    /** Asks the activity for the location permission and runs [onGranted] once given. */
    fun requestLocationPermission(onGranted: () -> Unit) {
        if (hasLocationPermission()) {
            onGranted()
            return
        }
        pendingPermissionAction = onGranted
        permissionData.value = true
    }

    /** Runs [onLocation] as soon as a position is known. */
    fun requestLocation(onLocation: () -> Unit) {
        if (locationLiveData.value != null) {
            onLocation()
            return
        }
        locationLiveData.flush()
        locationLiveData.observeForever(object : Observer<Location> {
            override fun onChanged(value: Location) {
                locationLiveData.removeObserver(this)
                onLocation()
            }
        })
    }

    fun setPowerSettings(priority: LocationPriority) {
        locationLiveData.setPriority(priority)
    }

    /** Battery saving: the GPS layer is switched off and the updates paused. */
    fun applyLowPowerMode() {
        locationLiveData.setPriority(LocationPriority.LOW)
        locationLiveData.pause()
        gpsModeData.value = GpsMode.DISABLED
        publishButtonState(GpsMode.DISABLED)
    }

    /** Undoes [applyLowPowerMode]. */
    fun resumeLocationUpdates() {
        locationLiveData.resume()
        if (gpsModeData.value == GpsMode.DISABLED) {
            gpsModeData.value = GpsMode.STANDARD
            publishButtonState(GpsMode.STANDARD)
        }
    }

    /** A sheet opened: the map stops following the position so the sheet's content stays in view. */
    fun initSheet() {
        val mode = gpsModeData.value
        if (mode == GpsMode.FOLLOW || mode == GpsMode.FOLLOW_AND_TURN) {
            setGpsMode(GpsMode.STANDARD)
        }
    }

    /**
     * Compass heading in degrees (0 = north, clockwise) from the rotation-vector sensor, while
     * observed.
     */
    private class HeadingLiveData(context: Context) : LiveData<Float>(), SensorEventListener {
        private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        private val rotationMatrix = FloatArray(9)
        private val orientation = FloatArray(3)

        override fun onActive() {
            val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
        }

        override fun onInactive() {
            sensorManager?.unregisterListener(this)
        }

        override fun onSensorChanged(event: SensorEvent) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientation)
            val degrees = ((Math.toDegrees(orientation[0].toDouble()) + 360.0) % 360.0).toFloat()
            value = degrees
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
}
