package util

import android.content.Context
import android.opengl.GLES20
import android.util.Log

/**
 * GL error logging and shader compilation from assets.
 */
object GlHelper {

    /** Logs every pending GL error together with the step that was just done. */
    @JvmStatic
    fun log(tag: String, message: String) {
        var error = GLES20.glGetError()
        while (error != GLES20.GL_NO_ERROR) {
            Log.e(tag, "$message: glError $error")
            error = GLES20.glGetError()
        }
    }

    /** Compiles the shader in the given asset file; returns its handle, or 0 if it fails. */
    @JvmStatic
    fun loadShader(tag: String, context: Context, type: Int, assetPath: String): Int {
        val source = context.assets.open(assetPath).bufferedReader().use { it.readText() }
        return compileShader(tag, type, source)
    }

    @JvmStatic
    fun compileShader(tag: String, type: Int, source: String): Int {
        var shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e(tag, "Shader compile error: " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            shader = 0
        }
        log(tag, "Shader compile")
        return shader
    }

    /** Links a program from two compiled shaders; returns its handle, or 0 if linking fails. */
    @JvmStatic
    fun linkProgram(tag: String, vertexShader: Int, fragmentShader: Int): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e(tag, "Program link error: " + GLES20.glGetProgramInfoLog(program))
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }
}
