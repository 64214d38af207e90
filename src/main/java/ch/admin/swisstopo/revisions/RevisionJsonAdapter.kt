/*
 * Converts Revision to and from JSON with Moshi, using one delegate adapter per property. fromJson
 * reads the keys in any order and skips unknown ones. It keeps a bitmask of which defaulted
 * properties (topic, message, description) were present. If all three were present, it calls the
 * normal constructor. Otherwise it calls Kotlin's synthetic defaults constructor through
 * reflection and passes the mask, so absent properties get their declared defaults. toJson writes
 * all five keys in a fixed order.
 */
package ch.admin.swisstopo.revisions

import ch.admin.swisstopo.gesperrtewanderwege.LocalizedString
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RevisionJsonAdapter(moshi: Moshi) : JsonAdapter<Revision>() {
  /**
   * Each name's position here is the index that selectName returns and that the when branches in
   * fromJson match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "date", "topic", "message",
      "description")

  private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val dateAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "date")

  private val topicAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "topic")

  private val messageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

  private val descriptionAdapter: JsonAdapter<List<LocalizedString>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      LocalizedString::class.java), emptySet(), "description")

  /**
   * Caches the reflective defaults constructor after its first lookup. It is volatile so other
   * threads see the cached value, and a racing duplicate lookup only repeats the same work.
   */
  @Volatile
  private var constructorRef: Constructor<Revision>? = null

  public override fun toString(): String {
    return buildString(30) {
      append("GeneratedJsonAdapter(").append("Revision").append(')')
    }
  }

  public override fun fromJson(reader: JsonReader): Revision {
    var id: String? = null
    var date: Long? = null
    var topic: Int? = null
    var message: String? = null
    var description: List<LocalizedString>? = null
    // Starts with every bit set. Bits 2, 3 and 4 (topic, message, description) are cleared when
    // their key appears, even when its value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with a JSON null fails here with unexpectedNull, while a key that is
        // missing entirely fails later with missingProperty.
        0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        1 -> date = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
            reader)
        2 -> {
          topic = topicAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          message = messageAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          description = descriptionAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 is -1 with bits 2, 3 and 4 cleared, meaning all three defaulted keys were
    // present. For example, JSON with only id, date and topic leaves mask0 at 0xfffffffb, so the
    // reflective path runs instead.
    if (mask0 == 0xffffffe3.toInt()) {
      return Revision(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          date = date ?: throw Util.missingProperty("date", "date", reader),
          topic = topic,
          message = message,
          description = description
      )
    } else {
      // The looked-up signature is the five properties followed by the mask int and the marker,
      // matching the synthetic constructor Kotlin generates for default arguments.
      val localConstructor: Constructor<Revision> = this.constructorRef ?:
          Revision::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Bits still set in mask0 tell the constructor to ignore the passed value and use the
      // default. In the only-topic example, message and description get their defaults.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          date ?: throw Util.missingProperty("date", "date", reader),
          topic,
          message,
          description,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Revision?): Unit {
    if (value_ == null) {
      // Only non-null values are accepted; callers wanting null support wrap this adapter with
      // nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("date")
    dateAdapter.toJson(writer, value_.date)
    writer.name("topic")
    topicAdapter.toJson(writer, value_.topic)
    writer.name("message")
    messageAdapter.toJson(writer, value_.message)
    writer.name("description")
    descriptionAdapter.toJson(writer, value_.description)
    writer.endObject()
  }
}
