package ch.admin.swisstopo.revisions.network

import java.lang.reflect.Constructor
import kg.w0_2
import rf.h_2
import rf.m_2
import rf.r_2
import rf.u_2
import tf.b_2

public class RevisionReportRequestBodyJsonAdapter(moshi: u_2) : h_2<RevisionReportRequestBody>() {
  private val options: m_2.a_2 = m_2.a_2.a("text", "permalink", "kml", "attachment", "emailAddress",
      "appVersion")

  /**
   * Shared by text, permalink, kml and appVersion. appVersion is non-null, so an explicit JSON
   * null for it throws.
   */
  private val stringAdapter: h_2<String> = moshi.f(String::class.java, w0_2.d(), "text")

  private val attachmentAdapter: h_2<RevisionReportAttachment?> =
      moshi.f(RevisionReportAttachment::class.java, w0_2.d(), "attachment")

  private val emailAddressAdapter: h_2<String?> = moshi.f(String::class.java, w0_2.d(),
      "emailAddress")

  @Volatile
  private var constructorRef: Constructor<RevisionReportRequestBody>? = null

  public override fun toString(): String {
    return buildString(47) {
      append("GeneratedJsonAdapter(").append("RevisionReportRequestBody").append(')')
    }
  }

  public override fun c(reader: m_2): RevisionReportRequestBody {
    var text: String? = null
    var permalink: String? = null
    var kml: String? = null
    var attachment: RevisionReportAttachment? = null
    var emailAddress: String? = null
    var appVersion: String? = null
    // Only appVersion has a default, so bit 5 is the only bit ever cleared.
    var mask0 = -1
    reader.r()
    while (reader.hasNext()) {
      when (reader.N(options)) {
        0 -> text = stringAdapter.c(reader) ?: throw b_2.x("text", "text", reader)
        1 -> permalink = stringAdapter.c(reader) ?: throw b_2.x("permalink", "permalink",
            reader)
        2 -> kml = stringAdapter.c(reader) ?: throw b_2.x("kml", "kml", reader)
        // attachment and emailAddress accept null. They leave the mask untouched and stay null
        // when absent.
        3 -> attachment = attachmentAdapter.c(reader)
        4 -> emailAddress = emailAddressAdapter.c(reader)
        5 -> {
          appVersion = stringAdapter.c(reader) ?: throw b_2.x("appVersion", "appVersion",
              reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.b0()
          reader.G()
        }
      }
    }
    reader.p()
    // 0xffffffdf is -1 with bit 5 cleared, meaning appVersion was present and the plain
    // constructor is enough. A body without appVersion keeps mask -1, and the mask constructor
    // fills in the default.
    if (mask0 == 0xffffffdf.toInt()) {
      return RevisionReportRequestBody(
          text = text ?: throw b_2.o("text", "text", reader),
          permalink = permalink ?: throw b_2.o("permalink", "permalink", reader),
          kml = kml ?: throw b_2.o("kml", "kml", reader),
          attachment = attachment,
          emailAddress = emailAddress,
          appVersion = appVersion as String
      )
    } else {
      // Looked up once and cached. The last two arguments are the mask and null.
      val localConstructor: Constructor<RevisionReportRequestBody> = this.constructorRef ?:
          RevisionReportRequestBody::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, RevisionReportAttachment::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, b_2.c)
              .also { this.constructorRef = it }
      return localConstructor.newInstance(
          text ?: throw b_2.o("text", "text", reader),
          permalink ?: throw b_2.o("permalink", "permalink", reader),
          kml ?: throw b_2.o("kml", "kml", reader),
          attachment,
          emailAddress,
          appVersion,
          mask0,
          null
      )
    }
  }

  /**
   * Every field is written, including attachment and emailAddress when they are null.
   */
  public override fun i(writer: r_2, value_: RevisionReportRequestBody?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.i()
    writer.N("text")
    stringAdapter.i(writer, value_.text)
    writer.N("permalink")
    stringAdapter.i(writer, value_.permalink)
    writer.N("kml")
    stringAdapter.i(writer, value_.kml)
    writer.N("attachment")
    attachmentAdapter.i(writer, value_.attachment)
    writer.N("emailAddress")
    emailAddressAdapter.i(writer, value_.emailAddress)
    writer.N("appVersion")
    stringAdapter.i(writer, value_.appVersion)
    writer.z()
  }
}
