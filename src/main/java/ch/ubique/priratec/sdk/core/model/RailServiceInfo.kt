/*
 * Carries a notice's text, header and NoticeType; isInfo and isTrouble default to false when
 * omitted.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

import model.NoticeType

@JsonClass(generateAdapter = true)
public data class RailServiceInfo(
    val text: String,
    val header: String,
    val type: NoticeType,
    val isInfo: Boolean = false,
    val isTrouble: Boolean = false
)
