/*
 * Reads and writes GarrinorStatus as a JSON object with the keys apiId, status and lastModified,
 * handing each value to the adapter Moshi resolves for its type. Reading gathers fields into
 * nullable locals in any key order and builds the object only after endObject. Because of this, a
 * missing key is detected at the end. Writing emits the three keys in a fixed order.
 */
package ch.admin.swisstopo.garrinor.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull
import facility.status.GarrinorStatusType

public class GarrinorStatusJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GarrinorStatus>() {
  public override fun toString(): String {
    return buildString {
      append("GeneratedJsonAdapter(")
      append("GarrinorStatus")
      append(')')
    }
  }

  /**
   * The order here fixes the indices selectName returns: 0 for apiId, 1 for status, 2 for
   * lastModified.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apiId", "status",
      "lastModified")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiId")

  private val statusAdapter: JsonAdapter<GarrinorStatusType> =
      moshi.adapter(GarrinorStatusType::class.java, emptySet(), "status")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "lastModified")

  public override fun fromJson(reader: JsonReader): GarrinorStatus {
      var apiId: String? = null
      var status: GarrinorStatusType? = null
      var lastModified: Long? = null
      reader.beginObject()
      while (reader.hasNext()) {
        // A repeated key simply overwrites the earlier value in its local.
        when (reader.selectName(options)) {
          // An explicit JSON null is rejected at once. An absent key is only caught after
          // endObject.
          0 -> apiId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("apiId", "apiId",
              reader)

          1 -> status = statusAdapter.fromJson(reader) ?: throw unexpectedNull("status", "status",
              reader)

          2 -> lastModified = longAdapter.fromJson(reader) ?: throw unexpectedNull("lastModified",
              "lastModified", reader)

          -1 -> {
            // Both the name and its value must be skipped to keep the reader aligned, so
            // {"apiId":"a","x":1,...} reads the same as without x.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Each absent key throws missingProperty here, naming the first missing one in apiId,
      // status, lastModified order.
      return GarrinorStatus(
          apiId = apiId ?: throw missingProperty("apiId", "apiId", reader),
          status = status ?: throw missingProperty("status", "status", reader),
          lastModified = lastModified ?: throw missingProperty("lastModified", "lastModified",
              reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: GarrinorStatus?) {
    // Null input fails before any token is written.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apiId")
    stringAdapter.toJson(writer, value_.apiId)
    writer.name("status")
    statusAdapter.toJson(writer, value_.status)
    writer.name("lastModified")
    longAdapter.toJson(writer, value_.lastModified)
    writer.endObject()
  }
}
