/*
 * Maps each facility status value to the theme color and the drawable resource used to show it, so
 * every status has a matching color and icon.
 */
package facility.status

import androidx.annotation.ColorLong
import androidx.annotation.DrawableRes
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.theme.getColor07
import ch.admin.swisstopo.app.theme.getColor12
import ch.admin.swisstopo.app.theme.getColor38
import ch.admin.swisstopo.app.theme.getColor40

@ColorLong
fun GarrinorStatusType.getStatusColor() = when (this) {
    GarrinorStatusType.OPEN -> getColor38()
    GarrinorStatusType.IN_PREPARATION -> getColor40()
    GarrinorStatusType.CLOSED -> getColor07()
    GarrinorStatusType.UNKNOWN -> getColor12()
}

@DrawableRes
fun GarrinorStatusType.getStatusIconId() = when (this) {
    GarrinorStatusType.OPEN -> R.drawable.ic_garrinor_facility_status_open
    GarrinorStatusType.IN_PREPARATION -> R.drawable.ic_garrinor_facility_status_in_preparation
    GarrinorStatusType.CLOSED -> R.drawable.ic_garrinor_facility_status_closed
    GarrinorStatusType.UNKNOWN -> R.drawable.ic_garrinor_facility_status_unknown
}
