package app.ar.render

import android.opengl.GLES20

/**
 * A named shader uniform with its value. Arrays are kept by reference, so changes to the caller's
 * array show in the next draw.
 */
class UniformParam(val type: UniformType, val name: String, private var value: Any) {

    fun setValue(value: Float) {
        this.value = value
    }

    /** Writes the value to the given uniform location of the program in use. */
    fun apply(location: Int) {
        when (type) {
            UniformType.VECTOR_4FV -> GLES20.glUniform4fv(location, 1, value as FloatArray, 0)
            UniformType.VECTOR_3FV -> GLES20.glUniform3fv(location, 1, value as FloatArray, 0)
            UniformType.FLOAT -> GLES20.glUniform1f(location, (value as Number).toFloat())
        }
    }
}
