/*
 * Describes a herd protection area, with a required name and optional contact details and
 * localized texts.
 */
package ch.admin.swisstopo.herdenschutz

import ch.admin.swisstopo.gesperrtewanderwege.LocalizedString
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Moshi serializes this type through HerdenschutzAreaJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class HerdenschutzArea(
    val name: String,
    val contactName: String?,
    val contactEmail: String?,
    val contactPhone: String?,
    val note: List<LocalizedString>?,
    val rulesUrl: List<LocalizedString>?,
    val guardDogPresence: List<LocalizedString>?,
) : Serializable
