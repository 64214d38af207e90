/*
 * Holds one training session: a required date string, optional start and end hours, and optional
 * localized PDF links.
 */
package ch.admin.swisstopo.rennoro.data

import ch.admin.swisstopo.gesperrtewanderwege.LocalizedString
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class RennoroTraining(
    val date: String,
    val startHour: String?,
    val endHour: String?,
    val pdfUrl: List<LocalizedString>?,
) : Serializable
