/* Host stand-in (Robolectric): on a device, registering a default-network callback makes the
   platform call its onAvailable at once when a default network is connected, on the connectivity
   thread (or on the handler given). Robolectric only keeps the callback, so this shadow makes that
   first call, from a thread of its own, for the active network it reports. */
package host

import android.net.ConnectivityManager
import android.os.Handler
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager

@Implements(ConnectivityManager::class)
class ShadowDefaultNetworkConnectivityManager : ShadowConnectivityManager() {

    @Implementation
    override fun registerDefaultNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback, handler: Handler?) {
        super.registerDefaultNetworkCallback(networkCallback, handler)
        val network = getActiveNetwork()
        if (network == null || getActiveNetworkInfo()?.isConnected != true) return
        val available = Runnable { networkCallback.onAvailable(network) }
        if (handler != null) handler.post(available) else Thread(available, "ConnectivityThread").start()
    }
}
