/*
 * Converts an ErrorResponse to and from a JSON object with the keys statusCode and msg. fromJson
 * keeps the last value seen for each key and skips other keys. After closing the object it insists
 * on statusCode, and msg stays null when absent. toJson writes both keys in that order.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import model.ViadiErrorCode

/**
 * Moshi JSON adapter for [ErrorResponse].
 */
internal class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {
	private val options: JsonReader.Options =
		JsonReader.Options.of("statusCode", "msg")

	/**
	 * How an ViadiErrorCode is read depends on the adapter Moshi has for that type.
	 */
	private val statusCodeAdapter: JsonAdapter<ViadiErrorCode> = moshi.adapter(
		ViadiErrorCode::class.java,
		emptySet(),
		"statusCode",
	)
	/**
	 * msg is optional, so whatever this adapter yields, null included, is stored without a check.
	 */
	private val msgAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "msg")

	override fun fromJson(reader: JsonReader): ErrorResponse {
		reader.beginObject()
		var statusCode: ViadiErrorCode? = null
		var msg: String? = null

		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					statusCode = statusCodeAdapter.fromJson(reader)
					// A status code given as JSON null fails here; one left out entirely fails at
					// construction below.
					if (statusCode == null) {
						throw Util.unexpectedNull("statusCode", "statusCode", reader)
					}
				}
				1 -> msg = msgAdapter.fromJson(reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return ErrorResponse(
			statusCode = statusCode ?: throw Util.missingProperty("statusCode", "statusCode", reader),
			msg = msg,
		)
	}

	override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("statusCode")
		statusCodeAdapter.toJson(writer, value_.statusCode)
		writer.name("msg")
		msgAdapter.toJson(writer, value_.msg)
		writer.endObject()
	}

	/**
	 * 35 = 21 prefix characters + 13 for ErrorResponse + 1.
	 */
	override fun toString(): String = buildString(35) {
		append("GeneratedJsonAdapter(").append("ErrorResponse").append(')')
	}
}
