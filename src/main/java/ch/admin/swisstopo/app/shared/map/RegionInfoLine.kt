/*
 * Serializable route details of a region, both nullable: a LocalizedString route type and a
 * limitation string.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class RegionInfoLine(
    val typeOfRoute: LocalizedString?,
    val limitation: String?,
) : Serializable
