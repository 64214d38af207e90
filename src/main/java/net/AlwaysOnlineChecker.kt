package net

/**
 * Reports online at all times. Since nothing is registered, shutdown has nothing to release.
 */
internal class AlwaysOnlineChecker : net.ConnectivityChecker {
    override val isOnline: Boolean
        get() = true

    override fun shutdown() {
        // Nothing need to be done
    }
}
