/*
 * Converts Event to and from a JSON object with one member per constructor parameter, using Moshi
 * adapters for the long, the string and the maps. fromJson records in a bit mask which defaulted
 * parameters were read. If all of them were read, it calls the constructor directly. Otherwise it
 * reflectively calls the Kotlin synthetic defaults constructor, so that missing members get their
 * declared defaults. key has no default and must be present.
 */
package ch.ubique.android.telmeto.models

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class EventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Event>() {
  /**
   * Positions are the indices selectName returns and must match the when branches and the mask
   * bits in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "key", "tags",
      "stringFields", "intFields", "doubleFields", "booleanFields")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * Shared by tags and stringFields, since both are Map<String, String>.
   */
  private val stringMapAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "tags")

  /**
   * Uses the boxed Long type, because generic type arguments cannot be primitive.
   */
  private val intFieldsAdapter: JsonAdapter<Map<String, Long>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Long::class.javaObjectType), emptySet(), "intFields")

  private val doubleFieldsAdapter: JsonAdapter<Map<String, Double>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Double::class.javaObjectType), emptySet(), "doubleFields")

  private val booleanFieldsAdapter: JsonAdapter<Map<String, Boolean>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Boolean::class.javaObjectType), emptySet(), "booleanFields")

  @Volatile
  private var constructorRef: Constructor<Event>? = null

  override fun toString(): String = buildString(27) {
    append("GeneratedJsonAdapter(").append("Event").append(')')
  }

  override fun fromJson(reader: JsonReader): Event {
    var timestamp: Long? = 0L
    var key: String? = null
    var tags: Map<String, String>? = null
    var stringFields: Map<String, String>? = null
    var intFields: Map<String, Long>? = null
    var doubleFields: Map<String, Double>? = null
    var booleanFields: Map<String, Boolean>? = null
    // Starts with every bit set. For the Kotlin defaults constructor a set bit means "use this
    // parameter's default", so each branch below clears the bit of the parameter it read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
          // Bit 0 is timestamp. Bits 2 to 6 are tags through booleanFields. Bit 1 (key) is never
          // cleared because key has no default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        2 -> {
          tags = stringMapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          stringFields = stringMapAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "stringFields", "stringFields", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          intFields = intFieldsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intFields",
              "intFields", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          doubleFields = doubleFieldsAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("doubleFields", "doubleFields", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          booleanFields = booleanFieldsAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("booleanFields", "booleanFields", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 and 2 to 6 of -1 leaves 0xffffff82, which is bit 1 for key plus bit 7 and
    // up, matching no parameter. So this equality means all six defaulted members were read.
    if (mask0 == 0xffffff82.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Event(
          timestamp = timestamp!!,
          key = key ?: throw Util.missingProperty("key", "key", reader),
          tags = tags!!,
          stringFields = stringFields!!,
          intFields = intFields!!,
          doubleFields = doubleFields!!,
          booleanFields = booleanFields!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Event> = this.constructorRef ?: Event::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java, Map::class.java,
          Map::class.java, Map::class.java, Map::class.java, Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask and a null marker argument complete the synthetic constructor's signature.
      // Parameters whose mask bit is still set get their defaults, regardless of the value passed.
      return localConstructor.newInstance(
          timestamp, key ?: throw Util.missingProperty("key", "key", reader), tags, stringFields,
          intFields, doubleFields, booleanFields, mask0, null
      )
    }
  }

  /**
   * Every member is written, empty maps included, so the output holds all seven names in
   * constructor order.
   */
  override fun toJson(writer: JsonWriter, value_: Event?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("tags")
    stringMapAdapter.toJson(writer, value_.tags)
    writer.name("stringFields")
    stringMapAdapter.toJson(writer, value_.stringFields)
    writer.name("intFields")
    intFieldsAdapter.toJson(writer, value_.intFields)
    writer.name("doubleFields")
    doubleFieldsAdapter.toJson(writer, value_.doubleFields)
    writer.name("booleanFields")
    booleanFieldsAdapter.toJson(writer, value_.booleanFields)
    writer.endObject()
  }
}
