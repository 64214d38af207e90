package ch.admin.swisstopo.garrinor.data

import com.squareup.moshi.JsonClass

/**
 * Status list of the cableway facilities (JSON key "status").
 */
@JsonClass(generateAdapter = true)
data class GarrinorStatusList(
    val status: List<GarrinorStatus>
) {
    val statuses: List<GarrinorStatus>
        get() = status
}
