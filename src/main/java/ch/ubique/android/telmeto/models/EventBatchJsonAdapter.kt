/*
 * Converts EventBatch to and from a JSON object with the members appId and events. It delegates
 * both values to adapters obtained from the given Moshi instance. fromJson fills two nullable
 * locals in whatever order the names arrive. It builds the batch only after the object ends, so
 * both members must be present.
 */
package ch.ubique.android.telmeto.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class EventBatchJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EventBatch>() {
  /**
   * Each name's position is the index selectName returns, so the order must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("appId", "events")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appId")

  private val eventListAdapter: JsonAdapter<List<Event>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Event::class.java), emptySet(),
      "events")

  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("EventBatch").append(')')
  }

  override fun fromJson(reader: JsonReader): EventBatch {
    var appId: String? = null
    var events: List<Event>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated name overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId",
            reader)
        1 -> events = eventListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("events",
            "events", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent member throws missingProperty here. An explicit JSON null already threw
    // unexpectedNull inside the loop.
    return EventBatch(
        appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
        events = events ?: throw Util.missingProperty("events", "events", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EventBatch?) {
    // Wrapping the adapter with nullSafe writes JSON null instead of reaching this throw.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("appId")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("events")
    eventListAdapter.toJson(writer, value_.events)
    writer.endObject()
  }
}
