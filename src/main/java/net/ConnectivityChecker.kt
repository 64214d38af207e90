/*
 * Exposes the current online state and a shutdown hook; listeners receive changes.
 */
package net

interface ConnectivityChecker {
    interface ConnectivityListener {
        fun onConnectivityChanged(isOnline: Boolean)
    }

    val isOnline: Boolean
    fun shutdown()
}
