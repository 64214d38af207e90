package app.ar.render

/** GL uniform kinds used by the AR shaders. */
enum class UniformType {
    VECTOR_4FV,
    VECTOR_3FV,
    FLOAT,
}
