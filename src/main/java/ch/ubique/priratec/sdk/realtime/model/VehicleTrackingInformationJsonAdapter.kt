/*
 * Reads and writes VehicleTrackingInformation as a JSON object with Moshi. fromJson matches each
 * name against a fixed option list and reads the value with a per-type adapter. For each defaulted
 * field it sees, it clears one bit in a mask. When all seven defaulted fields were present, it
 * calls the primary constructor directly. Otherwise it calls the Kotlin default-argument
 * constructor by reflection, passing the mask so that absent fields take their defaults. toJson
 * writes all ten fields in declaration order.
 */
package ch.ubique.priratec.sdk.realtime.model

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class VehicleTrackingInformationJsonAdapter(moshi: Moshi) : JsonAdapter<VehicleTrackingInformation>() {
    @Volatile private var constructorRef: Constructor<VehicleTrackingInformation>? = null

    /**
     * The position of each name in this list is the index that selectName returns, so the list
     * must stay in step with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("vehicleId", "latitude", "longitude", "referenceTime", "progress", "maxExtrapolation", "relativeVelocity", "expiryTime", "quality", "additionalData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "vehicleId")

    /**
     * One primitive Double adapter serves all five Double fields, just as longAdapter serves both
     * Long fields.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "latitude")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "referenceTime")

    /**
     * quality is nullable, so fromJson runs no null check after reading it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "quality")

    /**
     * Built from a parameterized Map<String, String> type, so Moshi supplies an adapter for
     * objects with string keys and string values.
     */
    private val mapAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "additionalData")

    override fun fromJson(reader: JsonReader): VehicleTrackingInformation {
        var vehicleId: String? = null
        // Defaulted fields start at the same values as their constructor defaults; on the slow
        // path the mask makes the constructor replace any field that was never read.
        var latitude: Double? = 0.0
        var longitude: Double? = 0.0
        var referenceTime: Long? = 0L
        var progress: Double? = 0.0
        var maxExtrapolation: Double? = 0.0
        var relativeVelocity: Double? = 0.0
        var expiryTime: Long? = 0L
        var quality: String? = null
        var additionalData: Map<String, String>? = null
        // All bits start set, and bit n stands for constructor parameter n; a set bit asks the
        // default-argument constructor to use that parameter's default. Reading latitude clears
        // bit 1 (0xfffffffd), longitude clears bit 2, and so on up to expiryTime at bit 7.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the name in options, or -1 for a name that is not in
            // the list.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // vehicleId has no default, so reading it clears no mask bit; an explicit JSON
                    // null fails here, while a key that is absent fails after the loop.
                    vehicleId = stringAdapter.fromJson(reader)
                    if (vehicleId == null) {
                        throw Util.unexpectedNull("vehicleId", "vehicleId", reader)
                    }
                }
                1 -> {
                    latitude = doubleAdapter.fromJson(reader)
                    if (latitude == null) {
                        throw Util.unexpectedNull("latitude", "latitude", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    longitude = doubleAdapter.fromJson(reader)
                    if (longitude == null) {
                        throw Util.unexpectedNull("longitude", "longitude", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    referenceTime = longAdapter.fromJson(reader)
                    if (referenceTime == null) {
                        throw Util.unexpectedNull("referenceTime", "referenceTime", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    progress = doubleAdapter.fromJson(reader)
                    if (progress == null) {
                        throw Util.unexpectedNull("progress", "progress", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    maxExtrapolation = doubleAdapter.fromJson(reader)
                    if (maxExtrapolation == null) {
                        throw Util.unexpectedNull("maxExtrapolation", "maxExtrapolation", reader)
                    }
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    relativeVelocity = doubleAdapter.fromJson(reader)
                    if (relativeVelocity == null) {
                        throw Util.unexpectedNull("relativeVelocity", "relativeVelocity", reader)
                    }
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    expiryTime = longAdapter.fromJson(reader)
                    if (expiryTime == null) {
                        throw Util.unexpectedNull("expiryTime", "expiryTime", reader)
                    }
                    mask = mask and 0xffffff7f.toInt()
                }
                // quality and additionalData stay null when they are absent or null in the JSON,
                // and reading them clears no bit.
                8 -> quality = nullableStringAdapter.fromJson(reader)
                9 -> additionalData = mapAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // 0xffffff01 means bits 1 to 7 are all clear, so every defaulted field was read; bit 0 and
        // bits 8 and up stay set because no branch clears them. For example, a payload missing
        // only latitude leaves the mask at 0xffffff03 and takes the else branch.
        if (mask == 0xffffff01.toInt()) {
            // All parameters with defaults are non-null, we can take the fast path.
            if (vehicleId == null) {
                // A vehicleId key that never appeared in the object still holds null at this
                // point.
                throw Util.missingProperty("vehicleId", "vehicleId", reader)
            }
            return VehicleTrackingInformation(
                    vehicleId = vehicleId,
                    latitude = latitude!!,
                    longitude = longitude!!,
                    referenceTime = referenceTime!!,
                    progress = progress!!,
                    maxExtrapolation = maxExtrapolation!!,
                    relativeVelocity = relativeVelocity!!,
                    expiryTime = expiryTime!!,
                    quality = quality,
                    additionalData = additionalData
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<VehicleTrackingInformation>? = constructorRef
            if (localConstructor == null) {
                // The default-argument constructor takes the ten fields, then the int mask, then a
                // marker type, and this order matches the argument list passed to newInstance
                // below.
                localConstructor = VehicleTrackingInformation::class.java.getDeclaredConstructor(String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Long::class.javaPrimitiveType, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            if (vehicleId == null) {
                throw Util.missingProperty("vehicleId", "vehicleId", reader)
            }
            // The trailing null fills the marker slot, and the mask decides which of latitude
            // through expiryTime fall back to their defaults.
            return localConstructor.newInstance(vehicleId, latitude, longitude, referenceTime, progress, maxExtrapolation, relativeVelocity, expiryTime, quality, additionalData, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: VehicleTrackingInformation?) {
        if (value_ == null) {
            // Null values are rejected here; wrapping the adapter with nullSafe deals with them
            // before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vehicleId")
        stringAdapter.toJson(writer, value_.vehicleId)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("referenceTime")
        longAdapter.toJson(writer, value_.referenceTime)
        writer.name("progress")
        doubleAdapter.toJson(writer, value_.progress)
        writer.name("maxExtrapolation")
        doubleAdapter.toJson(writer, value_.maxExtrapolation)
        writer.name("relativeVelocity")
        doubleAdapter.toJson(writer, value_.relativeVelocity)
        writer.name("expiryTime")
        longAdapter.toJson(writer, value_.expiryTime)
        writer.name("quality")
        // quality and additionalData go through adapters typed as nullable, so a null property
        // value is handed to them as is.
        nullableStringAdapter.toJson(writer, value_.quality)
        writer.name("additionalData")
        mapAdapter.toJson(writer, value_.additionalData)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(48).append("GeneratedJsonAdapter(").append("VehicleTrackingInformation").append(')').toString()
    }
}
