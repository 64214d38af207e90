package ch.admin.swisstopo.garrinor.data

import com.squareup.moshi.JsonClass
import facility.status.GarrinorStatusType

/**
 * Moshi uses GarrinorStatusJsonAdapter for this class, and all three fields are required.
 */
@JsonClass(generateAdapter = true)
data class GarrinorStatus(
    val apiId: String,
    val status: GarrinorStatusType,
    val lastModified: Long,
)
