/*
 * Wraps the Android LocationManager's GPS provider in two ways: a one-shot read of the last known
 * fix, and a set of update listeners that share one platform registration. Every listener change,
 * refresh or reset drops that registration. If listeners remain, it then requests it again at
 * their smallest time. Each fix goes to every listener.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import support.AbstractLocationListener
import support.SingletonHolder

/**
 * Standard implementation of [LocationProvider] using the standard Android [LocationManager]
 */
@SuppressLint("MissingPermission")
class AndroidLocationProvider private constructor(context: Context) : LocationProvider {
    /**
     * A null fix calls onError() with no exception, and anything thrown by the lookup goes to
     * onError(e).
     */
    override fun requestLastLocation(callback: LocationCallback) {
        try {
            val lastKnownLocation: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (lastKnownLocation != null) {
                callback.onLocation(lastKnownLocation)
            } else {
                callback.onError()
            }
        } catch (e: Exception) {
            callback.onError(e)
        }
    }

    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * A set, so adding the same listener twice still notifies it once per fix.
     */
    private val listeners: MutableSet<LocationUpdateListener> = HashSet()
    private val locationListener: LocationListener = object : AbstractLocationListener() {
        override fun onLocationChanged(location: Location) {
            // Loops over a copy, so listeners added or removed during a callback don't disturb the
            // iteration.
            for (updateListener in listeners.toList()) {
                updateListener.onNewLocation(location)
            }
        }
    }

    override fun addListener(locationUpdateListener: LocationUpdateListener) {
        listeners.add(locationUpdateListener)
        refreshUpdates()
    }

    override fun removeListener(locationUpdateListener: LocationUpdateListener) {
        listeners.remove(locationUpdateListener)
        if (listeners.isEmpty()) {
            locationManager.removeUpdates(locationListener)
        } else {
            refreshUpdates()
        }
    }

    override fun refresh() {
        refreshUpdates()
    }

    override fun reset() {
        refreshUpdates()
    }

    // re-registers with the shortest update interval requested by any listener
    private fun refreshUpdates() {
        locationManager.removeUpdates(locationListener)
        // With no listeners, nothing is re-registered. Example: times of 5000 and 1000
        // give 1000 ms. A min distance of 0 turns off distance filtering.
        val providerMinTime = listeners.minOfOrNull { it.time } ?: return
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            providerMinTime,
            0f,
            locationListener
        )
    }

    /**
     * The constructor is private, so instances come from this Factory, which hands the constructor
     * reference to SingletonHolder with a Context.
     */
    companion object Factory : SingletonHolder<AndroidLocationProvider, Context>(::AndroidLocationProvider)
}
