/*
 * Lithology entry: required localized title, optional description, shaped like GeologieGenesis.
 */
package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class GeologieLithology(
    val title: LocalizedString,
    val desc: LocalizedString?
) : Serializable
