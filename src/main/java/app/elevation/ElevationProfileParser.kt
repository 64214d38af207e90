package app.elevation

import android.graphics.Bitmap
import io.ralmetra.garrovan.garrovan.ElevationProfile
import java.nio.ByteBuffer

/**
 * Turns the heightmap image of the assets into the raw [ElevationProfile] the elevation provider
 * reads: one byte per pixel (the ALPHA_8 channel, or the red channel of other formats), row by row.
 */
internal object ElevationProfileParser {
    fun parse(bitmap: Bitmap): ElevationProfile {
        val width = bitmap.width
        val height = bitmap.height
        val data = if (bitmap.config == Bitmap.Config.ALPHA_8 && bitmap.rowBytes == width) {
            val buffer = ByteBuffer.allocate(width * height)
            bitmap.copyPixelsToBuffer(buffer)
            buffer.array()
        } else {
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            val alphaOnly = bitmap.config == Bitmap.Config.ALPHA_8
            ByteArray(pixels.size) { i ->
                val p = pixels[i]
                (if (alphaOnly) (p ushr 24) and 0xFF else (p shr 16) and 0xFF).toByte()
            }
        }
        return ElevationProfile(data, width, height, 1)
    }
}
