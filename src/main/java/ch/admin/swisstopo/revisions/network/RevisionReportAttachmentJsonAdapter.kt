package ch.admin.swisstopo.revisions.network

import kg.w0_2
import rf.h_2
import rf.m_2
import rf.r_2
import rf.u_2
import tf.b_2

public class RevisionReportAttachmentJsonAdapter(moshi: u_2) : h_2<RevisionReportAttachment>() {
  private val options: m_2.a_2 = m_2.a_2.a("name", "contentType", "data")

  /**
   * This one String adapter, looked up with the first field's name, is shared by name, contentType
   * and data. All three are non-null Strings.
   */
  private val stringAdapter: h_2<String> = moshi.f(String::class.java, w0_2.d(), "name")

  public override fun toString(): String {
    return buildString(46) {
      append("GeneratedJsonAdapter(").append("RevisionReportAttachment").append(')')
    }
  }

  /**
   * All three fields are required. Each one throws if it is null in the JSON or absent when the
   * object is built. Unknown names are skipped.
   */
  public override fun c(reader: m_2): RevisionReportAttachment {
    var name: String? = null
    var contentType: String? = null
    var data_: String? = null
    reader.r()
    while (reader.hasNext()) {
      when (reader.N(options)) {
        0 -> name = stringAdapter.c(reader) ?: throw b_2.x("name", "name",
            reader)
        1 -> contentType = stringAdapter.c(reader) ?: throw b_2.x("contentType",
            "contentType", reader)
        // The Kotlin property is data_, while the JSON key is "data". Both are passed on the
        // failure.
        2 -> data_ = stringAdapter.c(reader) ?: throw b_2.x("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.b0()
          reader.G()
        }
      }
    }
    reader.p()
    return RevisionReportAttachment(
        name = name ?: throw b_2.o("name", "name", reader),
        contentType = contentType ?: throw b_2.o("contentType", "contentType", reader),
        data_ = data_ ?: throw b_2.o("data_", "data", reader)
    )
  }

  public override fun i(writer: r_2, value_: RevisionReportAttachment?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.i()
    writer.N("name")
    stringAdapter.i(writer, value_.name)
    writer.N("contentType")
    stringAdapter.i(writer, value_.contentType)
    writer.N("data")
    stringAdapter.i(writer, value_.data_)
    writer.z()
  }
}
