package app.style

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import v1.r0_2
import v1.x2_2
import v1.y2_2
import x1.g_2
import x1.j_2
import x1.k_2

/**
 * Text span that turns a draw style into Paint settings. The value j_2.a selects fill. A k_2 style
 * selects stroke and copies its width, miter, join, cap and path effect. Any other style, and a
 * null paint, leave the paint as it is.
 */
class StrokeStyle(val drawStyle: g_2): CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(textPaint: TextPaint?) {
        textPaint?.apply {
            if (drawStyle == j_2.a) {
                style = Paint.Style.FILL
            } else if (drawStyle is k_2) {
                style = Paint.Style.STROKE
                strokeWidth = drawStyle.f()
                strokeMiter = drawStyle.d()
                strokeJoin = drawStyle.c().toJoin()
                strokeCap = drawStyle.b().toCap()
                // With no path effect on the style, the paint's pathEffect is set to null and any
                // earlier effect is cleared.
                pathEffect = drawStyle.e()?.let { r0_2.b(it) }
            }
        }
    }

    /**
     * Unmatched join values fall back to MITER.
     */
    private fun Int.toJoin(): Paint.Join =
        when {
            y2_2.e(this, y2_2.a.b()) -> Paint.Join.MITER
            y2_2.e(this, y2_2.a.c()) -> Paint.Join.ROUND
            y2_2.e(this, y2_2.a.a()) -> Paint.Join.BEVEL
            else -> Paint.Join.MITER
        }

    /**
     * Unmatched cap values fall back to BUTT.
     */
    private fun Int.toCap(): Paint.Cap =
        when {
            x2_2.e(this, x2_2.a.a()) -> Paint.Cap.BUTT
            x2_2.e(this, x2_2.a.b()) -> Paint.Cap.ROUND
            x2_2.e(this, x2_2.a.c()) -> Paint.Cap.SQUARE
            else -> Paint.Cap.BUTT
        }
}
