package app.style

import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import b1.f4_2
import b1.s1_2
import b1.u3_2
import e3.h_2
import u1.m_2
import v1.s2_2

/**
 * Text span that applies an alpha and a shader built from shaderBrush for the span's current size.
 * The size is kept in sizeState and read back through the size property. shaderState rebuilds the
 * shader from that size, and updateDrawState puts it on the paint.
 */
class ShaderBrushStyle(
    val shaderBrush: s2_2,
    val alpha: Float
) : CharacterStyle(), UpdateAppearance {
    private val sizeState: s1_2<m_2> = u3_2.i(m_2.c(m_2.b.a()), null, 2, null)
    var size: Long
        get() = sizeState.value.m()
        set(value) {
            sizeState.value = m_2.c(value)
        }

    /**
     * Gives no shader while the size is unset or m_2.k reports it, so the paint then draws without
     * one.
     */
    private val shaderState: f4_2<Shader?> = u3_2.e {
        // packed size with NaN width and height
        if (size == 9205357640488583168L || m_2.k(size)) {
            null
        } else {
            shaderBrush.b(size)
        }
    }

    override fun updateDrawState(textPaint: TextPaint) {
        // Alpha is applied with the paint before the shader is set.
        h_2.a(textPaint, alpha)
        textPaint.shader = shaderState.value
    }
}
