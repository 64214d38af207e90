/*
 * Serializable record of a selected region, made of an id plus optional general and route details.
 */
package ch.admin.swisstopo.app.shared.map

import java.io.Serializable

data class RegionInfo(
    val identifier: Long,
    val general: RegionInfoGeneral?,
    val line: RegionInfoLine?,
) : Serializable
