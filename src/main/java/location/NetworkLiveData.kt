/*
 * Exposes whether a default network is available. It registers the connectivity callback only
 * while it has active observers and unregisters it when they are gone.
 */
package location

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

import androidx.lifecycle.MutableLiveData

class NetworkLiveData(context: Context) : MutableLiveData<Boolean>() {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            setConnected(true)
        }

        override fun onLost(network: Network) {
            setConnected(false)
        }
    }

    private fun setConnected(connected: Boolean) {
        // Uses postValue because ConnectivityManager callbacks run off the main thread.
        postValue(connected)
    }

	override fun onActive() {
		super.onActive()

		connectivityManager.registerDefaultNetworkCallback(networkCallback)
		// Set synchronously on each activation. If a network exists, registration then reports
		// onAvailable, and its posted true replaces this false.
		value = false
	}

	override fun onInactive() {
		super.onInactive()

        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
