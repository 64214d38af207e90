/*
 * Models a text foreground as no value, a solid color, or a shader brush with its own alpha. merge
 * combines two styles so that a brush wins over any non-brush style.
 */
package ui.text.style

import graphics.Brush
import graphics.Color
import graphics.ShaderBrush
import graphics.SolidColor

sealed interface ForegroundStyle {
    val alpha: Float
    val brush: Brush?
    val color: Long

    /**
     * The other style overrides this one, except when only this one holds a brush. When both are
     * brushes, the other's brush is kept and alphaOrElse falls back to this alpha. For two
     * non-brush styles, an Unspecified other leaves this unchanged.
     */
    fun merge(other: ForegroundStyle): ForegroundStyle = when {
        other is BrushStyle && this is BrushStyle -> {
            BrushStyle(other.value, other.alpha.alphaOrElse { alpha })
        }
        other is BrushStyle && this !is BrushStyle -> {
            other
        }
        other !is BrushStyle && this is BrushStyle -> {
            this
        }
        else -> {
            other.takeOrElse { this }
        }
    }

    fun takeOrElse(block: () -> ForegroundStyle): ForegroundStyle {
        return if (this != Unspecified) this else block()
    }

    object Unspecified : ForegroundStyle {
        override val alpha: Float = Float.NaN
        override val brush: Brush? = null
        override val color: Long = Color.Unspecified
    }

    companion object {
        internal fun ofColor(color: Long): ForegroundStyle = when (color) {
            // 16L is the packed value of an unspecified color
            16L -> Unspecified
            else -> ColorStyle(color)
        }

        /**
         * A solid color brush becomes a plain color with the alpha applied through ofColor, so
         * callers get a color style or Unspecified, not a brush wrapper.
         */
        internal fun ofBrush(brush: Brush?, alpha: Float): ForegroundStyle = when (brush) {
            is SolidColor -> ofColor(brush.value.colorWithAlpha(alpha))
            is ShaderBrush -> BrushStyle(brush, alpha)
            null -> Unspecified
        }
    }
}
