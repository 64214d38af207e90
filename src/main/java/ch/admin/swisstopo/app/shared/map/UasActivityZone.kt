/*
 * Serializable, immutable record of one UAS activity zone; only identifier and descriptionText are
 * non-null, and every other attribute may be null.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class UasActivityZone(
    val identifier: Long,
    val title: LocalizedString?,
    val startDateTime: String?,
    val endDateTime: String?,
    val validity: String?,
    val lowerLimit: String?,
    val upperLimit: String?,
    val heightAboveGround: String?,
    val descriptionText: String,
    val existingDetectionSystems: String?,
    val coordination: String?,
) : Serializable
