/*
 * Period record: required title and a color kept as a raw String, plus an optional epoch title.
 */
package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class GeologiePeriod(
    val periodTitle: LocalizedString,
    val colorString: String,
    val epochTitle: LocalizedString?
) : Serializable
