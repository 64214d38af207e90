/*
 * Serializable general details of a region, with every field nullable: plain strings for names,
 * years and links, and LocalizedString for the status and dispositions.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class RegionInfoGeneral(
    val zoneName: String?,
    val additionalInformation: String?,
    val protectionPeriod: String?,
    val decisionBasis: String?,
    val decisionYear: String?,
    val canton: String?,
    val cantonUrl: String?,
    val protectionStatus: LocalizedString?,
    val dispositions: LocalizedString?,
) : Serializable
