/*
 * Holds the pixel size and render DPI for an offscreen map image.
 */
package imaging

data class ImageConfig(val imageWidth: Int, val imageHeight: Int, val imageRenderDpi: Float)
