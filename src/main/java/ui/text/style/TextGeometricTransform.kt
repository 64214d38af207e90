/*
 * Holds a horizontal scale and skew for glyphs and compares them by value, so two transforms with
 * equal numbers are equal; None is the identity, with scale 1 and no skew.
 */
package ui.text.style

class TextGeometricTransform(
    val scaleX: Float = 1.0f,
    val skewX: Float = 0.0f
) {
    companion object {
        val None = TextGeometricTransform(1.0f, 0.0f)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextGeometricTransform) return false
        if (scaleX != other.scaleX) return false
        if (skewX != other.skewX) return false
        return true
    }

    override fun hashCode(): Int {
        var result = scaleX.hashCode()
        result = 31 * result + skewX.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextGeometricTransform(scaleX=$scaleX, skewX=$skewX)"
    }
}
