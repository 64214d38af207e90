/*
 * Loads the native library that must be present before any external call.
 */
package ch.ubique.begleiter.shared

object BegleiterModule {

    fun initialize() {
        System.loadLibrary("begleiter")
    }
}
