/*
 * Holds three optional times for one layer, or merged over several.
 */
package wellenia

data class AviationTimestamps(
    val lastUpdate: Long?,
    val lastChecked: Long?,
    val downloadedAt: Long?
)
