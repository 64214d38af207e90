package app.mapui

import android.content.Context
import app.elevation.AssetElevationDatasource
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider

/**
 * Singleton holder for FallbackElevationProvider to ensure elevation data
 * is loaded once and shared.
 */
object ElevationProviderHolder {
    @Volatile
    private var fallbackProvider: FallbackElevationProvider? = null

    /**
     * Get or create the shared FallbackElevationProvider.
     * Thread-safe: uses synchronized block to prevent multiple initializations.
     */
    fun getElevationProvider(context: Context): FallbackElevationProvider {
        // Fast path without locking; the second null check under the lock keeps createProvider to
        // one call.
        fallbackProvider?.let {
            return it
        }

        synchronized(this) {
            if (fallbackProvider == null) {
                // Only the first caller's context is used; later contexts are ignored.
                fallbackProvider = AssetElevationDatasource.create(context)
            }
            return fallbackProvider!!
        }
    }
}
