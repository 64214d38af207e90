/*
 * Describes how moving text is set up for rendering, as a glyph linearity mode plus a flag for
 * subpixel positioning. Two presets cover still and animated text. Because equality is by value,
 * any instance built with the same pair compares equal to the matching preset.
 */
package ui.text.style

class TextMotion(
    val linearity: Linearity,
    val subpixelTextPositioning: Boolean
) {
    companion object {
        val Static = TextMotion(
            linearity = TextMotion.Linearity.Linear,
            subpixelTextPositioning = false
        )
        val Animated = TextMotion(
            linearity = TextMotion.Linearity.None,
            subpixelTextPositioning = true
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextMotion) return false
        if (linearity != other.linearity) return false
        if (subpixelTextPositioning != other.subpixelTextPositioning) return false
        return true
    }

    override fun hashCode(): Int {
        var result = linearity.hashCode()
        result = 31 * result + subpixelTextPositioning.hashCode()
        return result
    }

    /**
     * Only the two presets get a name, so any other combination, including one that uses
     * Linearity.Fallback, prints "Invalid".
     */
    override fun toString(): String {
        return when {
            this == Static -> "TextMotion.Static"
            this == Animated -> "TextMotion.Animated"
            else -> "Invalid"
        }
    }

    @JvmInline
    value class Linearity private constructor(private val value: Int) {
        companion object {
            val None = Linearity(1)
            val Linear = Linearity(2)
            val Fallback = Linearity(3)
        }
    }
}
