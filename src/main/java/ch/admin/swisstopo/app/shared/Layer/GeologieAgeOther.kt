/*
 * Single localized title, held as GeologieAge's optional other field.
 */
package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class GeologieAgeOther(
    val title: LocalizedString
) : Serializable
