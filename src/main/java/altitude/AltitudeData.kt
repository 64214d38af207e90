/*
 * Pairs a whole-meter altitude with a range percentage, with a custom string form.
 */
package altitude

data class AltitudeData(
    val altitudeMeters: Int,
    val altitudeRangePercentage: Float
) {
    override fun toString(): String {
        return "ArAltitudeData(altitudeMeters=$altitudeMeters, altitudeRangePercentage=$altitudeRangePercentage)"
    }
}
