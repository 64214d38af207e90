package ch.admin.swisstopo.revisions

import ch.admin.swisstopo.gesperrtewanderwege.LocalizedString
import java.lang.reflect.Constructor
import kg.w0_2
import rf.h_2
import rf.m_2
import rf.r_2
import rf.u_2
import rf.y_2
import tf.b_2

public class RevisionJsonAdapter(moshi: u_2) : h_2<Revision>() {
  private val options: m_2.a_2 = m_2.a_2.a("id", "date", "topic", "message",
      "description")

  private val idAdapter: h_2<String> = moshi.f(String::class.java, w0_2.d(), "id")

  private val dateAdapter: h_2<Long> = moshi.f(Long::class.javaPrimitiveType, w0_2.d(), "date")

  private val topicAdapter: h_2<Int?> = moshi.f(Int::class.javaObjectType, w0_2.d(), "topic")

  private val messageAdapter: h_2<String?> = moshi.f(String::class.java, w0_2.d(), "message")

  private val descriptionAdapter: h_2<List<LocalizedString>?> = moshi.f(y_2.j(List::class.java,
      LocalizedString::class.java), w0_2.d(), "description")

  /**
   * Volatile so that a constructor cached by one thread is seen by others. Racing threads only
   * repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Revision>? = null

  public override fun toString(): String {
    return buildString(30) {
      append("GeneratedJsonAdapter(").append("Revision").append(')')
    }
  }

  public override fun c(reader: m_2): Revision {
    var id: String? = null
    var date: Long? = null
    var topic: Int? = null
    var message: String? = null
    var description: List<LocalizedString>? = null
    // All bits start set. Bits 2, 3 and 4 are cleared when topic, message or description appears
    // in the JSON. The id and date bits are never cleared.
    var mask0 = -1
    reader.r()
    while (reader.hasNext()) {
      when (reader.N(options)) {
        // A null id value throws here, and an absent id throws when the object is built.
        0 -> id = idAdapter.c(reader) ?: throw b_2.x("id", "id",
            reader)
        1 -> date = dateAdapter.c(reader) ?: throw b_2.x("date", "date",
            reader)
        2 -> {
          // Unlike id and date, topic accepts an explicit null.
          topic = topicAdapter.c(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          message = messageAdapter.c(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          description = descriptionAdapter.c(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.b0()
          reader.G()
        }
      }
    }
    reader.p()
    // 0xffffffe3 is -1 with bits 2, 3 and 4 cleared, so all three optional fields appeared and no
    // defaults are needed. For example, a missing "message" leaves bit 3 set and takes the else
    // branch.
    if (mask0 == 0xffffffe3.toInt()) {
      return Revision(
          id = id ?: throw b_2.o("id", "id", reader),
          date = date ?: throw b_2.o("date", "date", reader),
          topic = topic,
          message = message,
          description = description
      )
    } else {
      // The constructor that takes the mask is looked up once and cached. Set bits in mask0 tell
      // it which parameters take their declared defaults.
      val localConstructor: Constructor<Revision> = this.constructorRef ?:
          Revision::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java,
          List::class.java, Int::class.javaPrimitiveType, b_2.c)
              .also { this.constructorRef = it }
      return localConstructor.newInstance(
          id ?: throw b_2.o("id", "id", reader),
          date ?: throw b_2.o("date", "date", reader),
          topic,
          message,
          description,
          mask0,
          null
      )
    }
  }

  /**
   * All five names are always written, including optional values that are null.
   */
  public override fun i(writer: r_2, value_: Revision?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.i()
    writer.N("id")
    idAdapter.i(writer, value_.id)
    writer.N("date")
    dateAdapter.i(writer, value_.date)
    writer.N("topic")
    topicAdapter.i(writer, value_.topic)
    writer.N("message")
    messageAdapter.i(writer, value_.message)
    writer.N("description")
    descriptionAdapter.i(writer, value_.description)
    writer.z()
  }
}
