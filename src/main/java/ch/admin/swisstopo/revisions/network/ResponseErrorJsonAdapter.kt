/*
 * Converts ResponseError to and from JSON with Moshi. fromJson walks the object's keys and fills
 * local variables. It then builds the value only if both code and message were present and
 * non-null. It has no defaulted properties, so it needs no mask or reflective constructor. toJson
 * writes the two keys in fixed order.
 */
package ch.admin.swisstopo.revisions.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ResponseErrorJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

  private val codeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "code")

  private val messageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

  public override fun toString(): String {
    return buildString(35) {
      append("GeneratedJsonAdapter(").append("ResponseError").append(')')
    }
  }

  public override fun fromJson(reader: JsonReader): ResponseError {
    var code: Int? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for an unrecognized key, which is
      // skipped together with its value.
      when (reader.selectName(options)) {
        // An explicit JSON null for code fails immediately, because Int is non-nullable here.
        0 -> code = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        1 -> message = messageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object is reported here as a missing property, after the whole object
    // has been consumed.
    return ResponseError(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ResponseError?): Unit {
    // Rejects null input; nullSafe must wrap this adapter for nullable values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    codeAdapter.toJson(writer, value_.code)
    writer.name("message")
    messageAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
