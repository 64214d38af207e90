/*
 * Converts RevisionReportRequestBody to and from JSON with Moshi. text, permalink and kml are
 * required strings. attachment and emailAddress may be null or absent. appVersion has a default,
 * so fromJson tracks its presence in a bitmask. When appVersion was read, the normal constructor
 * runs. Otherwise the reflective defaults constructor fills in the default. toJson writes all six
 * keys in a fixed order, delegating attachment to a nested adapter.
 */
package ch.admin.swisstopo.revisions.network

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RevisionReportRequestBodyJsonAdapter(moshi: Moshi) : JsonAdapter<RevisionReportRequestBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "permalink", "kml", "attachment", "emailAddress",
      "appVersion")

  /**
   * Shared by the four String properties text, permalink, kml and appVersion; nullable
   * emailAddress uses its own adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "text")

  private val attachmentAdapter: JsonAdapter<RevisionReportAttachment?> =
      moshi.adapter(RevisionReportAttachment::class.java, emptySet(), "attachment")

  private val emailAddressAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "emailAddress")

  @Volatile
  private var constructorRef: Constructor<RevisionReportRequestBody>? = null

  public override fun toString(): String {
    return buildString(47) {
      append("GeneratedJsonAdapter(").append("RevisionReportRequestBody").append(')')
    }
  }

  public override fun fromJson(reader: JsonReader): RevisionReportRequestBody {
    var text: String? = null
    var permalink: String? = null
    var kml: String? = null
    var attachment: RevisionReportAttachment? = null
    var emailAddress: String? = null
    var appVersion: String? = null
    // Only bit 5 (appVersion) is ever cleared, because appVersion is the sole property with a
    // default. attachment and emailAddress have no default, so their absence simply leaves null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        1 -> permalink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("permalink", "permalink",
            reader)
        2 -> kml = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kml", "kml", reader)
        // An absent key and an explicit JSON null both leave attachment null, which the property
        // allows.
        3 -> attachment = attachmentAdapter.fromJson(reader)
        4 -> emailAddress = emailAddressAdapter.fromJson(reader)
        5 -> {
          // An explicit null for appVersion throws rather than falling back to the default; only
          // an absent key gets the default.
          appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion", "appVersion",
              reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffdf is -1 with bit 5 cleared, so appVersion was read non-null here and the cast
    // cannot fail. With appVersion absent, mask0 stays -1 and the else branch runs.
    if (mask0 == 0xffffffdf.toInt()) {
      return RevisionReportRequestBody(
          text = text ?: throw Util.missingProperty("text", "text", reader),
          permalink = permalink ?: throw Util.missingProperty("permalink", "permalink", reader),
          kml = kml ?: throw Util.missingProperty("kml", "kml", reader),
          attachment = attachment,
          emailAddress = emailAddress,
          appVersion = appVersion as String
      )
    } else {
      // Signature is the six properties, the mask int and the marker. It is looked up once and
      // cached in constructorRef.
      val localConstructor: Constructor<RevisionReportRequestBody> = this.constructorRef ?:
          RevisionReportRequestBody::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, RevisionReportAttachment::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // appVersion is passed as null here, but bit 5 still set in mask0 makes the constructor use
      // the declared default instead.
      return localConstructor.newInstance(
          text ?: throw Util.missingProperty("text", "text", reader),
          permalink ?: throw Util.missingProperty("permalink", "permalink", reader),
          kml ?: throw Util.missingProperty("kml", "kml", reader),
          attachment,
          emailAddress,
          appVersion,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RevisionReportRequestBody?): Unit {
    // Rejects null input; use nullSafe for nullable values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("permalink")
    stringAdapter.toJson(writer, value_.permalink)
    writer.name("kml")
    stringAdapter.toJson(writer, value_.kml)
    writer.name("attachment")
    // Null attachment and emailAddress values are handed to their nullable adapters rather than
    // skipped, so the key name is always written first.
    attachmentAdapter.toJson(writer, value_.attachment)
    writer.name("emailAddress")
    emailAddressAdapter.toJson(writer, value_.emailAddress)
    writer.name("appVersion")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.endObject()
  }
}
