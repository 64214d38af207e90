/*
 * Combines an area's identifier and name with optional age, genesis and lithology records, each
 * itself Serializable.
 */
package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class GeologieAreaInfo(
    val identifier: Long,
    val name: LocalizedString,
    val age: GeologieAge?,
    val genesis: GeologieGenesis?,
    val lithology: GeologieLithology?
) : Serializable
