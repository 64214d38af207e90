/*
 * Holds one closure record as eight optional lists of LocalizedString values. It is Serializable
 * and gets read from and written to JSON by GesperrteWanderwegeJsonAdapter.
 */
package ch.admin.swisstopo.gesperrtewanderwege

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class GesperrteWanderwege(
    val state: List<LocalizedString>?,
    val contentProvider: List<LocalizedString>?,
    val title: List<LocalizedString>?,
    val reason: List<LocalizedString>?,
    val description: List<LocalizedString>?,
    val duration: List<LocalizedString>?,
    val file: List<LocalizedString>?,
    val url: List<LocalizedString>?
 ): Serializable {
}
