package ch.admin.swisstopo.revisions.network

import kg.w0_2
import rf.h_2
import rf.m_2
import rf.r_2
import rf.u_2
import tf.b_2

public class ResponseErrorJsonAdapter(moshi: u_2) : h_2<ResponseError>() {
  private val options: m_2.a_2 = m_2.a_2.a("code", "message")

  /**
   * Primitive Int type. A JSON null for code still fails at the null check in c.
   */
  private val codeAdapter: h_2<Int> = moshi.f(Int::class.javaPrimitiveType, w0_2.d(), "code")

  private val messageAdapter: h_2<String> = moshi.f(String::class.java, w0_2.d(), "message")

  public override fun toString(): String {
    return buildString(35) {
      append("GeneratedJsonAdapter(").append("ResponseError").append(')')
    }
  }

  /**
   * There are no defaults, so there is no mask. Both code and message must appear and be non-null.
   * Unknown names are skipped.
   */
  public override fun c(reader: m_2): ResponseError {
    var code: Int? = null
    var message: String? = null
    reader.r()
    while (reader.hasNext()) {
      when (reader.N(options)) {
        0 -> code = codeAdapter.c(reader) ?: throw b_2.x("code", "code",
            reader)
        1 -> message = messageAdapter.c(reader) ?: throw b_2.x("message", "message",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.b0()
          reader.G()
        }
      }
    }
    reader.p()
    return ResponseError(
        code = code ?: throw b_2.o("code", "code", reader),
        message = message ?: throw b_2.o("message", "message", reader)
    )
  }

  /**
   * A null value is rejected instead of being written as JSON null.
   */
  public override fun i(writer: r_2, value_: ResponseError?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.i()
    writer.N("code")
    codeAdapter.i(writer, value_.code)
    writer.N("message")
    messageAdapter.i(writer, value_.message)
    writer.z()
  }
}
