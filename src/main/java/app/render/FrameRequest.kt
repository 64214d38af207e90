// A request for an image of the map view. left/top/right/bottom are the fractions cut off each edge; width/height the output size in pixels (0: the cut-out's own size).
package app.render

data class FrameRequest(
    val width: Int = 0,
    val height: Int = 0,
    val left: Float = 0f,
    val top: Float = 0f,
    val right: Float = 0f,
    val bottom: Float = 0f,
    val outputType: OutputType = OutputType.BITMAP,
    val pixelFormat: PixelFormat = PixelFormat.ARGB_8888,
) {
    enum class OutputType { BITMAP, BYTE_ARRAY }

    enum class PixelFormat { RGB_565, ARGB_8888 }
}
