package app.ar.render

/** Vertex attributes a render pass can ask for besides the position. */
enum class VertexAttribute(val attributeName: String) {
    NORMALS("a_Normal"),
    TEXTURE_COORDS("a_TexCoord"),
}
