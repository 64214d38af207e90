/*
 * Holds one shooting range's detail record: optional place and contact fields, optional localized
 * bulletin and PDF links, and a required list of trainings.
 */
package ch.admin.swisstopo.rennoro.data

import ch.admin.swisstopo.gesperrtewanderwege.LocalizedString
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class RennoroDetail(
    val shootingRange: String,
    val ortName: String?,
    val contactName: String?,
    val contactEmail: String?,
    val contactPhone: String?,
    val bulletinUrl: List<LocalizedString>?,
    val pdfUrl: List<LocalizedString>?,
    val trainings: List<RennoroTraining>
) : Serializable
