/*
 * Builds a new indent by interpolating the first-line and rest-line values independently through
 * TextUnitInterpolation with one shared fraction; mismatched units are left for that helper to
 * handle.
 */
package ui.text.style

import interpolation.TextUnitInterpolation

object TextIndentLerp {
    fun lerp(
        start: TextIndent,
        stop: TextIndent,
        fraction: Float
    ): TextIndent {
        return TextIndent(
            firstLine = TextUnitInterpolation.lerp(start.firstLine, stop.firstLine, fraction),
            restLine = TextUnitInterpolation.lerp(start.restLine, stop.restLine, fraction),
        )
    }
}
