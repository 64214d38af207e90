/*
 * Cable-transport facility with a name, transport type, status and optional update time. Its
 * display name appends a localized status note for only two status values.
 */
package app.transport.model

import android.content.Context
import ch.admin.swisstopo.R
import facility.status.GarrinorStatusType

data class GarrinorFacility(
    val name: String,
    val transportType: GarrinorTransportType,
    val status: GarrinorStatusType,
    val lastUpdatedAt: Long?,
) {
    fun getStatusSuffix(context: Context): String {
        return when (status) {
            GarrinorStatusType.IN_PREPARATION -> context.getString(R.string.poi_garrinor_in_preparation)
            GarrinorStatusType.UNKNOWN -> context.getString(R.string.poi_garrinor_status_unknown)
            else -> null
        }?.let { " ($it)" } ?: ""
    }

    fun getDisplayName(context: Context): String {
        return "$name${getStatusSuffix(context)}"
    }
}
