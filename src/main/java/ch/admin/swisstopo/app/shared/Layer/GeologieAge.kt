/*
 * Age record whose fields, except cIds, are all nullable, so callers must handle each one missing.
 */
package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class GeologieAge(
    val cIds: ArrayList<Int>,
    val period: GeologiePeriod?,
    val title: LocalizedString?,
    val start: Double?,
    val end: Double?,
    val other: GeologieAgeOther?
) : Serializable
