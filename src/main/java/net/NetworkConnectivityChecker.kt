/*
 * Tracks internet connectivity through the Android ConnectivityManager and tells the listener
 * about changes. Creating an instance registers a callback for networks with the internet
 * capability, and shutdown unregisters it. isOnline polls every known network on demand, while
 * each callback event recomputes the overall state before notifying the listener.
 */
package net

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

@SuppressLint("MissingPermission")
class NetworkConnectivityChecker(
    private val connectivityManager: ConnectivityManager,
    private val listener: ConnectivityChecker.ConnectivityListener,
) : ConnectivityChecker {

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            updateConnectivity(network = network, isAvailable = true)
        }

        override fun onLost(network: Network) {
            updateConnectivity(network = network, isAvailable = false)
        }
    }

    init {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            networkCallback,
        )
    }

    override val isOnline: Boolean
        get() {
            val networks = connectivityManager.allNetworks
            return networks.any { network -> hasInternet(network) }
        }

    private fun hasInternet(network: Network): Boolean {
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
        // Null capabilities count as no internet.
        return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /**
     * The network named in the event is judged by the event, not by its queried capabilities, so a
     * lost network counts as offline even if it is still listed. Example: Wi-Fi is lost while
     * mobile data is up. Wi-Fi counts as false and mobile counts by its internet capability, so
     * the listener gets true.
     */
    private fun updateConnectivity(network: Network, isAvailable: Boolean) {
        val networks = connectivityManager.allNetworks
        val isOnline = networks.any { currentNetwork ->
            if (currentNetwork == network) {
                isAvailable
            } else {
                hasInternet(currentNetwork)
            }
        }
        listener.onConnectivityChanged(isOnline)
    }

    override fun shutdown() {
        // After this call the listener gets no further events.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
