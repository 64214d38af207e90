/*
 * Decodes a blur-hash string into a bitmap in three steps: header, colour components, then pixels.
 * The first character gives the component grid and the second the AC scale. Four characters then
 * give the average (DC) colour and two give each remaining component, all as base-83 digits.
 * Components are held in linear light and summed per pixel over a cosine basis, then converted
 * back to sRGB.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sign

/**
 * Blur-hash preview decoder: turns a blur-hash string into a small bitmap of the given size.
 */
object CacheMetadata {

    /**
     * The 83 digit symbols in value order, so a character's index is its digit value.
     */
    private const val CHARACTERS =
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#$%*+,-.:;=?@[]^_{|}~"

    /**
     * Decodes [blurHash] into a [width] x [height] bitmap; null for an invalid hash or size.
     * [punch] scales the colour contrast of the AC components.
     */
    fun decode(blurHash: String, height: Int, width: Int, punch: Float = 1f): Bitmap? {
        // Six characters is the shortest hash: header, scale and DC colour. A non-positive size
        // also yields null.
        if (blurHash.length < 6 || width <= 0 || height <= 0) return null
        val sizeFlag = decode83(blurHash, 0, 1) ?: return null
        // Example: flag 21 gives numY 3 and numX 4, so the hash must be 4 + 2*12 = 28 characters
        // long.
        val numY = sizeFlag / 9 + 1
        val numX = sizeFlag % 9 + 1
        if (blurHash.length != 4 + 2 * numX * numY) return null

        val quantisedMaximumValue = decode83(blurHash, 1, 2) ?: return null
        // Scale of the AC components. For example, quantised 82 gives 83/166 = 0.5 before punch.
        val maximumValue = (quantisedMaximumValue + 1) / 166f * punch

        // Array's constructor is inline, so return null inside this lambda leaves decode as soon
        // as a character is outside the alphabet.
        val colors = Array(numX * numY) { i ->
            if (i == 0) {
                val value = decode83(blurHash, 2, 6) ?: return null
                decodeDc(value)
            } else {
                // Component i starts at 4 + 2i: i = 1 reads characters 6 and 7, right after the DC
                // colour.
                val from = 4 + i * 2
                val value = decode83(blurHash, from, from + 2) ?: return null
                decodeAc(value, maximumValue)
            }
        }

        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                var r = 0f
                var g = 0f
                var b = 0f
                for (j in 0 until numY) {
                    for (i in 0 until numX) {
                        // Cosine basis for component (i, j). For i = j = 0 it is 1, so the DC
                        // colour is added unchanged to every pixel.
                        val basis = (cos(PI * x * i / width) * cos(PI * y * j / height)).toFloat()
                        val color = colors[i + j * numX]
                        r += color[0] * basis
                        g += color[1] * basis
                        b += color[2] * basis
                    }
                }
                // linearToSrgb clamps each sum to 0..1, so out-of-range sums saturate rather than
                // wrap. Color.rgb makes the pixel fully opaque.
                pixels[x + width * y] = Color.rgb(linearToSrgb(r), linearToSrgb(g), linearToSrgb(b))
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Reads characters from to to-1 as base-83 digits, most significant first. Any character
     * outside CHARACTERS gives null.
     */
    private fun decode83(str: String, from: Int, to: Int): Int? {
        var result = 0
        for (index in from until to) {
            val digit = CHARACTERS.indexOf(str[index])
            if (digit < 0) return null
            result = result * 83 + digit
        }
        return result
    }

    /**
     * Four digits hold 24 bits of packed RGB: red in bits 16 to 23, green 8 to 15, blue 0 to 7.
     */
    private fun decodeDc(value: Int): FloatArray = floatArrayOf(
        srgbToLinear(value shr 16),
        srgbToLinear((value shr 8) and 255),
        srgbToLinear(value and 255)
    )

    /**
     * The value packs three base-19 digits, each 0 to 18, with 9 meaning zero. Example: 18 gives
     * (9/9) squared = 1, so +maximumValue; 0 gives -maximumValue; 12 gives (1/3) squared, about
     * 0.111 times maximumValue.
     */
    private fun decodeAc(value: Int, maximumValue: Float): FloatArray {
        val quantR = value / (19 * 19)
        val quantG = (value / 19) % 19
        val quantB = value % 19
        return floatArrayOf(
            signPow((quantR - 9) / 9f, 2f) * maximumValue,
            signPow((quantG - 9) / 9f, 2f) * maximumValue,
            signPow((quantB - 9) / 9f, 2f) * maximumValue
        )
    }

    /**
     * Raises the magnitude to the power but keeps the sign, so negative components stay negative
     * after squaring.
     */
    private fun signPow(value: Float, exp: Float): Float = abs(value).pow(exp) * sign(value)

    /**
     * sRGB transfer from an 8-bit channel to linear light: linear below 0.04045, a 2.4 power curve
     * above.
     */
    private fun srgbToLinear(colorEnc: Int): Float {
        val v = colorEnc / 255f
        return if (v <= 0.04045f) v / 12.92f else ((v + 0.055f) / 1.055f).pow(2.4f)
    }

    /**
     * Inverse transfer back to 0 to 255, rounding half up through the +0.5.
     */
    private fun linearToSrgb(value: Float): Int {
        val v = value.coerceIn(0f, 1f)
        return if (v <= 0.0031308f) {
            (v * 12.92f * 255f + 0.5f).toInt()
        } else {
            ((1.055f * v.pow(1 / 2.4f) - 0.055f) * 255 + 0.5f).toInt()
        }
    }
}
