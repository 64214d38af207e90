/*
 * Reads and writes Checkpoint as a ten-key JSON object through Moshi, handing each value to an
 * adapter for its type. fromJson collects values into locals and records in an int bit mask which
 * defaulted properties (time, delay, delayExact, canceled, platformId) were present. If all of
 * them were present, it calls the primary constructor. Otherwise it calls Kotlin's synthetic
 * defaults constructor through reflection with that mask, so Checkpoint's own defaults fill the
 * gaps. toJson writes all ten keys in the order of the options list.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import transport.PathType

/**
 * Moshi adapter for [Checkpoint].
 */
class CheckpointJsonAdapter(moshi: Moshi) : JsonAdapter<Checkpoint>() {

    /**
     * The index order here drives the when branches in fromJson and matches Checkpoint's parameter
     * order, so mask bit n belongs to index n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "location",
        "time",
        "delay",
        "delayExact",
        "canceled",
        "platform",
        "platformId",
        "platformType",
        "platformChanged",
        "relativePositionOnPolyline"
    )
    private val locationAdapter: JsonAdapter<Location> = moshi.adapter(
        Location::class.java,
        emptySet(),
        "location"
    )
    /**
     * One Long adapter serves time, delay and delayExact, and the Boolean adapter below serves
     * canceled and platformChanged; fromJson rejects any null these return.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(),
        "time"
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "canceled"
    )
    /**
     * This adapter is typed nullable, so platform and platformId may be null in JSON and in the
     * resulting object.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "platform"
    )
    private val platformTypeAdapter: JsonAdapter<PathType> = moshi.adapter(
        PathType::class.java,
        emptySet(),
        "platformType"
    )
    /**
     * The boxed Double type lets relativePositionOnPolyline be null.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "relativePositionOnPolyline"
    )

    /**
     * Filled on the first fromJson call that lacks a defaulted key. Concurrent first calls may
     * each look it up and store an equivalent constructor.
     */
    @Volatile
    private var constructor: Constructor<Checkpoint>? = null

    override fun fromJson(reader: JsonReader): Checkpoint {
        var location: Location? = null
        // The defaulted locals start at the same values as Checkpoint's defaults. platformChanged
        // starts as null so its absence can be detected, because it has no default.
        var time: Long = 0
        var delay: Long = 0
        var delayExact: Long = 0
        var canceled: Boolean = false
        var platform: String? = null
        var platformId: String? = null
        var platformType: PathType? = null
        var platformChanged: Boolean? = null
        var relativePositionOnPolyline: Double? = null
        // With all bits set, every defaulted parameter would still use its default; reading a
        // defaulted key clears that key's bit.
        var mask = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> location = locationAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "location",
                        "location",
                        reader
                    )
                1 -> {
                    time = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "time",
                        "time",
                        reader
                    )
                    // Bit 1 (value 2) is the parameter index of time.
                    mask = mask and 2.inv()
                }
                2 -> {
                    delay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "delay",
                        "delay",
                        reader
                    )
                    mask = mask and 4.inv()
                }
                3 -> {
                    delayExact = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "delayExact",
                        "delayExact",
                        reader
                    )
                    mask = mask and 8.inv()
                }
                4 -> {
                    canceled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "canceled",
                        "canceled",
                        reader
                    )
                    mask = mask and 16.inv()
                }
                // platform has no default and therefore no mask bit, so both null and absence
                // leave it null.
                5 -> platform = stringAdapter.fromJson(reader)
                6 -> {
                    platformId = stringAdapter.fromJson(reader)
                    // Bit 6 (value 64) is cleared even when the value is null, so an explicit null
                    // overrides the default.
                    mask = mask and 64.inv()
                }
                // platformType has no default, so an absent key simply yields null.
                7 -> platformType = platformTypeAdapter.fromJson(reader)
                8 -> {
                    // platformChanged is required: a JSON null throws here, and an absent key
                    // throws further below.
                    platformChanged = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "platformChanged",
                        "platformChanged",
                        reader
                    )
                }
                9 ->
                    relativePositionOnPolyline = doubleAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -95 is -1 with bits 1, 2, 3, 4 and 6 cleared (2+4+8+16+64 = 94), which means every
        // defaulted key was read. For example, JSON without delay leaves bit 2 set, the mask
        // becomes -91, and the reflective branch runs.
        return if (mask == -95) {
            Checkpoint(
                location = location ?: throw Util.missingProperty(
                    "location",
                    "location",
                    reader
                ),
                time = time,
                delay = delay,
                delayExact = delayExact,
                canceled = canceled,
                platform = platform,
                platformId = platformId,
                platformType = platformType,
                platformChanged = platformChanged ?: throw Util.missingProperty(
                    "platformChanged",
                    "platformChanged",
                    reader
                ),
                relativePositionOnPolyline = relativePositionOnPolyline
            )
        } else {
            // The parameter types mirror Checkpoint's ten parameters, followed by the int mask and
            // the DefaultConstructorMarker that Kotlin appends to constructors with default
            // arguments.
            val localConstructor: Constructor<Checkpoint> =
                this.constructor ?: Checkpoint::class.java.getDeclaredConstructor(
                    Location::class.java,
                    java.lang.Long.TYPE,
                    java.lang.Long.TYPE,
                    java.lang.Long.TYPE,
                    java.lang.Boolean.TYPE,
                    String::class.java,
                    String::class.java,
                    PathType::class.java,
                    java.lang.Boolean.TYPE,
                    Double::class.javaObjectType,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructor = it }
            // Set mask bits make this constructor substitute Checkpoint's declared defaults for
            // those parameters; the trailing null fills the marker slot.
            localConstructor.newInstance(
                location ?: throw Util.missingProperty(
                    "location",
                    "location",
                    reader
                ),
                time,
                delay,
                delayExact,
                canceled,
                platform,
                platformId,
                platformType,
                platformChanged
                    ?: throw Util.missingProperty(
                        "platformChanged",
                        "platformChanged",
                        reader
                    ),
                relativePositionOnPolyline,
                mask,
                null
            )
        }
    }

    /**
     * Every key is written, including the nullable ones. A null Checkpoint is rejected rather than
     * written.
     */
    override fun toJson(writer: JsonWriter, value_: Checkpoint?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("location")
        locationAdapter.toJson(writer, value_.location)
        writer.name("time")
        longAdapter.toJson(writer, value_.time)
        writer.name("delay")
        longAdapter.toJson(writer, value_.delay)
        writer.name("delayExact")
        longAdapter.toJson(writer, value_.delayExact)
        writer.name("canceled")
        booleanAdapter.toJson(writer, value_.canceled)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("platformId")
        stringAdapter.toJson(writer, value_.platformId)
        writer.name("platformType")
        platformTypeAdapter.toJson(writer, value_.platformType)
        writer.name("platformChanged")
        booleanAdapter.toJson(writer, value_.platformChanged)
        writer.name("relativePositionOnPolyline")
        doubleAdapter.toJson(writer, value_.relativePositionOnPolyline)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(32) {
            append("GeneratedJsonAdapter(")
            append("Checkpoint")
            append(')')
        }
}
