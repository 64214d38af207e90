/*
 * Decodes and encodes RevisionResponse as JSON through Moshi. fromJson records in a bit mask
 * whether the error key appeared, then chooses between the plain constructor and the Kotlin
 * defaults constructor. That defaults constructor is found by reflection on first need and cached
 * in constructorRef.
 */
package ch.admin.swisstopo.revisions.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@SuppressWarnings("RedundantVisibilityModifier")
class RevisionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RevisionResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "error",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "success",
    )

    private val responseErrorAdapter: JsonAdapter<ResponseError?> = moshi.adapter(
        ResponseError::class.java,
        emptySet(),
        "error",
    )

    /**
     * Volatile so a constructor cached by one thread is seen by others; concurrent first calls may
     * each look it up, and the last write stays.
     */
    @Volatile
    private var constructorRef: Constructor<RevisionResponse>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RevisionResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RevisionResponse {
        var success: Boolean? = null
        var error: ResponseError? = null

        // All bits set means every parameter with a default still takes it; bit 1 (value 2)
        // belongs to error, the only parameter with a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "success",
                        "success",
                        reader,
                    )
                }

                1 -> {
                    error = responseErrorAdapter.fromJson(reader)
                    // Clears bit 1: -1 with value 2 removed is -3, so even an explicit JSON null
                    // for error counts as supplied.
                    mask0 = -3
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"success":true} leaves mask0 at -1 and takes the reflective branch, where
        // error receives its default null; adding "error":null takes this direct branch with the
        // same result.
        if (mask0 == -3) {
            // All parameters with defaults are set, invoke the constructor directly
            return RevisionResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                error = error,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (cached)
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: RevisionResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                ResponseError::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // Explicitly null `Any?` params to subvert varargs
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                error,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: RevisionResponse?) {
        // Null top-level values are refused; nullSafe() is needed to write them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        // error is written even when null, so whether the key appears depends on the writer's
        // serializeNulls setting.
        writer.name("error")
        responseErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
