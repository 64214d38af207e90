/*
 * Optional facility figures as strings; hasAnyValue is true when at least one is non-null, so an
 * empty string counts.
 */
package app.transport.model

data class GarrinorStats(
    val length: String?,
    val travelTime: String?,
    val conveyingCapacity: String?,
    val vehicleCapacity: String?,
    val vehicleCount: String?,
) {
    fun hasAnyValue(): Boolean {
        return length != null || travelTime != null || conveyingCapacity != null || vehicleCapacity != null || vehicleCount != null
    }
}
