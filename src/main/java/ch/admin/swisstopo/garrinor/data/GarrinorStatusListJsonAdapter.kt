/*
 * Reads and writes GarrinorStatusList as an object whose single key status holds an array, which
 * is passed to Moshi's list adapter for GarrinorStatus. Other keys are skipped. The object is
 * built only after the whole input object is consumed.
 */
package ch.admin.swisstopo.garrinor.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

public class GarrinorStatusListJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GarrinorStatusList>() {
  public override fun toString(): String {
    return buildString {
      append("GeneratedJsonAdapter(")
      append("GarrinorStatusList")
      append(')')
    }
  }

  /**
   * Only status matches, at index 0. Every other name yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status")

  /**
   * Elements are parsed by the adapter Moshi resolves for GarrinorStatus, so every item must carry
   * all of its fields.
   */
  private val statusListAdapter: JsonAdapter<List<GarrinorStatus>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GarrinorStatus::class.java),
      emptySet(), "status")

  public override fun fromJson(reader: JsonReader): GarrinorStatusList {
      var status: List<GarrinorStatus>? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          // An explicit null for status throws at once. An empty array is accepted and yields an
          // empty list.
          0 -> status = statusListAdapter.fromJson(reader) ?: throw unexpectedNull("status", "status",
              reader)

          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // If status never appeared, missingProperty is thrown here, so {} fails while {"status":[]}
      // succeeds.
      return GarrinorStatusList(
          status = status ?: throw missingProperty("status", "status", reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: GarrinorStatusList?) {
    // Null input fails before any token is written.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    statusListAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
