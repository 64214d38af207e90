/*
 * Gives the provider and status callbacks of LocationListener empty bodies, so subclasses need
 * only handle location updates.
 */
package support

import android.location.LocationListener
import android.os.Bundle

abstract class AbstractLocationListener : LocationListener {
    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
