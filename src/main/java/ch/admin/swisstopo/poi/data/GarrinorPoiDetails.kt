package ch.admin.swisstopo.poi.data

import app.transport.model.GarrinorStats
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GarrinorPoiDetails(
    val displayName: Map<String, String?>?,
    val garrinorStationen: List<GarrinorStationPoiDetails>,
    val url: String?,
    val tel: String?,
    val mail: String?,
    val address: String?,
    val openingDescription: Map<String, String?>?,
    val length: String?,
    val travelTime: String?,
    val conveyingCapacity: String?,
    val vehicleCapacity: String?,
    val vehicleCount: String?,
) {
    /**
     * Passes the five figures on as the same strings, so blank or non-numeric values reach
     * GarrinorStats without any parsing or unit handling.
     */
    fun getTransportInfo() =
        GarrinorStats(
            length = this.length,
            travelTime = this.travelTime,
            conveyingCapacity = this.conveyingCapacity,
            vehicleCapacity = this.vehicleCapacity,
            vehicleCount = this.vehicleCount,
        )
}
