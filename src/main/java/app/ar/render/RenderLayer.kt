package app.ar.render

/**
 * One render pass: order selects the program created for that pass, isSolid marks the depth-only
 * pass (colour writes off), attributes the vertex attributes the pass reads besides the position.
 */
class RenderLayer(val order: Int, val isSolid: Boolean = false) {

    var attributes: List<VertexAttribute> = emptyList()
        private set

    fun withAttributes(attributes: List<VertexAttribute>): RenderLayer =
        RenderLayer(order, isSolid).also { it.attributes = attributes }

    /** True for the depth-only pass, the same flag as isSolid. */
    fun isVisible(): Boolean = isSolid
}
