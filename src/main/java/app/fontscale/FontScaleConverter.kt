/*
 * Converts font sizes between sp and dp through two parallel tables, where fromSpValues[i] pairs
 * with toDpValues[i]. toDp and toSp both call the shared interpolate, swapping which array is
 * searched and which is read. interpolate works on the input's magnitude and restores its sign
 * afterwards.
 */
package app.fontscale

import java.util.Arrays
import kotlin.math.abs
import kotlin.math.sign

/**
 * Both arrays must be sorted ascending, because interpolate binary-searches whichever one is the
 * source. The init block checks only that the lengths match and are nonzero, and otherwise throws
 * IllegalArgumentException.
 */
class FontScaleConverter(
    public val fromSpValues: FloatArray,
    public val toDpValues: FloatArray
    ):SizeConverter {

    override fun toSp(dp: Float): Float {
        return interpolate(dp, this.toDpValues, this.fromSpValues)
    }

    override fun toDp(sp: Float): Float {
        return interpolate(sp, this.fromSpValues, this.toDpValues)
    }

    init {
        require(!(fromSpValues.size != toDpValues.size || fromSpValues.size == 0)) { "Array lengths must match and be nonzero" }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is FontScaleConverter) return false

        val other: FontScaleConverter = other
        // Compares array contents, not references, so two converters built from equal tables are
        // equal; hashCode combines the same two content hashes to stay consistent.
        return (Arrays.equals(fromSpValues, other.fromSpValues)
                && Arrays.equals(toDpValues, other.toDpValues))
    }

    override fun hashCode(): Int {
        var result: Int = Arrays.hashCode(fromSpValues)
        result = 31 * result + Arrays.hashCode(toDpValues)
        return result
    }

    override fun toString(): String {
        return (
            "FontScaleConverter{" +
                "fromSpValues=" + Arrays.toString(fromSpValues) +
                ", toDpValues=" + Arrays.toString(toDpValues) +
                "}"
            )
    }

    companion object {
        public fun interpolate(source:Float, sourceValues: FloatArray, targetValues: FloatArray):Float {
            val absolute:Float = abs(source)
            val sign = sign(source)
            // Example with fromSp [8, 10, 12] and toDp [8, 12, 16]: toDp(11) has no exact match,
            // so binarySearch returns -3, insertPoint is 2, and entries 1 and 2 bracket the value.
            val index:Int = Arrays.binarySearch(sourceValues, absolute)
            val target = if (index >= 0) {
                targetValues[index]
            } else {
                val insertPoint = -(index + 1)
                if (insertPoint - 1 < sourceValues.size - 1) {
                    // An insert point of 0 means the input lies below the first entry, so the
                    // origin (0, 0) serves as the lower neighbour.
                    if (insertPoint - 1 == -1) {
                        NumberRounder.Interpolation.interpolate(0f, targetValues[0], 0f, sourceValues[0], absolute)
                    } else {
                        NumberRounder.Interpolation.interpolate(
                            targetValues[insertPoint - 1],
                            targetValues[insertPoint],
                            sourceValues[insertPoint - 1],
                            sourceValues[insertPoint],
                            absolute
                        )
                    }
                } else {
                    // Beyond the last known value: scale linearly by the last ratio
                    val fromMax = sourceValues[sourceValues.size - 1]
                    // With the tables above, toDp(20) gives 20 * 16 / 12 ≈ 26.67. This branch
                    // returns early and multiplies the signed source, so the sign is kept without
                    // the final multiply.
                    val toMax = targetValues[sourceValues.size - 1]
                   if (fromMax == 0f) return 0f
                   return source * (toMax / fromMax)
                }
            }
            return sign * target
        }
    }
}
