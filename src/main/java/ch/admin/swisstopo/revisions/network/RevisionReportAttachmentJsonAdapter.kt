/*
 * Converts RevisionReportAttachment to and from JSON with Moshi. All three properties are required
 * strings, so one string adapter serves all of them. fromJson accepts keys in any order and skips
 * unknown keys. It throws if any property is null or absent. toJson writes name, contentType and
 * data in that order.
 */
package ch.admin.swisstopo.revisions.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RevisionReportAttachmentJsonAdapter(moshi: Moshi) : JsonAdapter<RevisionReportAttachment>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "contentType", "data")

  /**
   * A single String delegate is shared by name, contentType and data_, even though its lookup is
   * labelled with the name key.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  public override fun toString(): String {
    return buildString(46) {
      append("GeneratedJsonAdapter(").append("RevisionReportAttachment").append(')')
    }
  }

  public override fun fromJson(reader: JsonReader): RevisionReportAttachment {
    var name: String? = null
    var contentType: String? = null
    var data_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> contentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentType",
            "contentType", reader)
        // The JSON key is data while the Kotlin property is data_. Both names appear in the error
        // so a failure can be traced from either side.
        2 -> data_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The object has already been fully read, so a missing key is reported only after the other
    // keys have been parsed.
    return RevisionReportAttachment(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        contentType = contentType ?: throw Util.missingProperty("contentType", "contentType", reader),
        data_ = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RevisionReportAttachment?): Unit {
    // Rejects null input; use nullSafe for nullable values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("contentType")
    stringAdapter.toJson(writer, value_.contentType)
    writer.name("data")
    // The property data_ is written under the JSON key data, mirroring how fromJson reads it.
    stringAdapter.toJson(writer, value_.data_)
    writer.endObject()
  }
}
