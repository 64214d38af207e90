/*
 * Interpolates scaleX and skewX separately through MathUtils.lerp with the same fraction and
 * returns a new transform, leaving both inputs as they were.
 */
package ui.text.style

import mathutil.MathUtils

object TextGeometricTransformLerp {
    fun lerp(
        start: TextGeometricTransform,
        stop: TextGeometricTransform,
        fraction: Float
    ): TextGeometricTransform {
        return TextGeometricTransform(
            scaleX = MathUtils.lerp(start.scaleX, stop.scaleX, fraction),
            skewX = MathUtils.lerp(start.skewX, stop.skewX, fraction),
        )
    }
}
