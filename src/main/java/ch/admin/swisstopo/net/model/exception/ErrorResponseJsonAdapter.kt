/*
 * Reads and writes ErrorResponse as a JSON object with four keys. fromJson records which of the
 * three defaulted properties appeared by clearing bits in an int mask. When all three appeared, it
 * calls the primary constructor directly. Otherwise it passes the mask to the Kotlin synthetic
 * defaults constructor, which is found by reflection once and then cached. The fields adapters are
 * built once per Moshi instance and reused for every call.
 */
package ch.admin.swisstopo.net.model.exception

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("errorCode", "retryAllowed", "message", "errorId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "errorCode")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "retryAllowed")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "errorId")

    /**
     * Volatile so another thread sees the cached constructor; two racing threads may each look it
     * up and assign it.
     */
    @Volatile
    private var constructorRef: Constructor<ErrorResponse>? = null

    override fun toJson(writer: JsonWriter, value: ErrorResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all four keys, always in the same fixed order, including fields that still hold
        // their default values.
        writer.beginObject()
        writer.name("errorCode")
        stringAdapter.toJson(writer, value.errorCode)
        writer.name("retryAllowed")
        booleanAdapter.toJson(writer, value.retryAllowed)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("errorId")
        intAdapter.toJson(writer, value.errorId)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ErrorResponse {
        // Placeholders only; when a key is absent its bit stays set and the synthetic constructor
        // ignores this value in favour of the default.
        var retryAllowed: Boolean = false
        var errorId: Int = 0
        reader.beginObject()
        var errorCode: String? = null
        var message: String? = null
        // A bit still set marks a property missing from the JSON, which then takes its default value
        var mask = -1
        while (reader.hasNext()) {
            // An index from selectName follows the order of options, and -1 means a name not
            // listed there.
            when (reader.selectName(options)) {
                0 -> {
                    errorCode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("errorCode", "errorCode", reader)
                    // Bit positions follow constructor parameter order: errorCode is 0,
                    // retryAllowed 1, message 2 and errorId 3.
                    mask = mask and 1.inv()
                }
                1 -> {
                    retryAllowed = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("retryAllowed", "retryAllowed", reader)
                    mask = mask and 2.inv()
                }
                // message has no default, so it clears no bit and bit 2 stays set in every case.
                2 -> message = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("message", "message", reader)
                3 -> {
                    errorId = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("errorId", "errorId", reader)
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // Unknown keys are consumed with their values so parsing stays aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All properties with a default value were present
        if (mask == -12) {
            return ErrorResponse(
                errorCode = errorCode as String,
                retryAllowed = retryAllowed,
                message = message ?: throw Util.missingProperty("message", "message", reader),
                errorId = errorId,
            )
        }
        // Signature is the four properties, then the mask Int and the marker. For example,
        // {"message":"x","errorId":5} gives a mask of -9, so errorCode becomes "unknown" and
        // retryAllowed becomes true.
        val localConstructor: Constructor<ErrorResponse> = constructorRef
            ?: ErrorResponse::class.java.getDeclaredConstructor(
                String::class.java,
                Boolean::class.java,
                String::class.java,
                Int::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        return localConstructor.newInstance(
            errorCode,
            retryAllowed,
            message ?: throw Util.missingProperty("message", "message", reader),
            errorId,
            mask,
            null,
        )
    }

    /**
     * The capacity of 35 matches the length of "GeneratedJsonAdapter(ErrorResponse)": 21 + 13 + 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ErrorResponse").append(')')
    }
}
