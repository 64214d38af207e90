/*
 * Loads the native library named garrovan into the process on demand.
 */
package app.garrovan

object GarroVanLibrary {
    fun load() {
        System.loadLibrary("garrovan")
    }
}
