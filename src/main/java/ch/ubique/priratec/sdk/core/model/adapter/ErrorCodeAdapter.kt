package ch.ubique.priratec.sdk.core.model.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import model.ViadiErrorCode

internal class ErrorCodeAdapter {
    // Codes that are not numeric or not known map to UNKNOWN
    @FromJson
    fun fromJson(json: String): ViadiErrorCode {
        // A null from either toIntOrNull or fromCode falls through to UNKNOWN.
        return json.toIntOrNull()
            ?.let { code -> ViadiErrorCode.fromCode(code) }
            ?: ViadiErrorCode.UNKNOWN
    }

    /**
     * Writes the decimal string form that fromJson parses back.
     */
    @ToJson
    fun toJson(errorCode: ViadiErrorCode): String =
        errorCode.code.toString()
}
