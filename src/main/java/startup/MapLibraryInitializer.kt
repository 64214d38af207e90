package startup

import maplib.MapLibrary
import terrainlib.TerrainLibrary

object MapLibraryInitializer {

    /**
     * Loads the native library and initializes the singletons that depend on it.
     */
    fun initialize() {
        // The native library has to be loaded before either singleton is initialized.
        System.loadLibrary("openswissmaps")
        MapLibrary.initialize()
        TerrainLibrary.initialize()
    }
}
