// Robolectric shadow standing in for Google Play services location (FusedLocationProviderClient):
// the real client needs the Play services app, absent on this host. The stand-in client serves the
// device's GPS provider through android.location.LocationManager, so fixes given with Robolectric's
// ShadowLocationManager (simulateLocation, setLastKnownLocation) reach the app's location callbacks.
// Only the calls the app makes are served (last location, updates with a LocationCallback and a
// Looper, removing them); every other call answers a completed task.
// Register it in robolectric.properties (shadows=...,com.google.android.gms.location.ShadowLocationServices).
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = client(context)

        private fun client(context: Context): FusedLocationProviderClient {
            val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val listeners = HashMap<LocationCallback, LocationListener>()
            return Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java),
            ) { proxy, method, args ->
                @SuppressLint("MissingPermission")
                val result: Any? = when {
                    method.name == "getLastLocation" -> Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
                    method.name == "requestLocationUpdates" && args?.getOrNull(1) is LocationCallback -> {
                        val request = args[0] as LocationRequest
                        val callback = args[1] as LocationCallback
                        val listener = LocationListener { fix: Location -> callback.onLocationResult(LocationResult.create(listOf(fix))) }
                        listeners.remove(callback)?.let { manager.removeUpdates(it) }
                        listeners[callback] = listener
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, listener,
                            args.getOrNull(2) as? Looper ?: Looper.getMainLooper())
                        Tasks.forResult<Void>(null)
                    }
                    method.name == "removeLocationUpdates" && args?.getOrNull(0) is LocationCallback -> {
                        listeners.remove(args[0])?.let { manager.removeUpdates(it) }
                        Tasks.forResult<Void>(null)
                    }
                    method.returnType == Task::class.java -> Tasks.forResult<Any>(null)
                    method.name == "toString" -> "StandinFusedLocationProviderClient"
                    method.name == "hashCode" -> System.identityHashCode(listeners)
                    method.name == "equals" -> args?.getOrNull(0) === proxy
                    else -> null
                }
                result
            } as FusedLocationProviderClient
        }
    }
}
