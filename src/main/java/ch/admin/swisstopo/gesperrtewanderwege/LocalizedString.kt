/*
 * Pairs a language key with its text, and either one may be null.
 */
package ch.admin.swisstopo.gesperrtewanderwege

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter =  true)
data class LocalizedString(
    val langKey: String?,
    val text: String?
) : Serializable {
}
