package app.elevation

import android.graphics.Bitmap
import io.ralmetra.garrovan.garrovan.ElevationProfile

/** Turns the elevation heightmap image into the raw profile: one byte a pixel, rows top to bottom. */
object ElevationProfileParser {
    fun parse(bitmap: Bitmap): ElevationProfile {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // An ALPHA_8 bitmap keeps its value in the alpha channel; other configs carry it as grey.
        val alphaOnly = bitmap.config == Bitmap.Config.ALPHA_8
        val data = ByteArray(pixels.size) { i -> (if (alphaOnly) pixels[i] ushr 24 else pixels[i] and 0xff).toByte() }
        return ElevationProfile(data, bitmap.width, bitmap.height, 1)
    }
}
