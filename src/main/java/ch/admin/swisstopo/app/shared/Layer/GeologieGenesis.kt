/*
 * Genesis entry with a required localized title and an optional description.
 */
package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class GeologieGenesis(
    val title: LocalizedString,
    val desc: LocalizedString?
) : Serializable
