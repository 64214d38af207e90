package app.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.IOException

/**
 * Reads the EXIF orientation of an image file and turns bitmaps upright by it.
 */
object BitmapRotation {

    /** Clockwise rotation in degrees (0, 90, 180 or 270) stored in the file's EXIF data. */
    fun getRotation(file: File): Int {
        val orientation = try {
            ExifInterface(file.absolutePath)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    /**
     * A new bitmap rotated clockwise by [rotation] degrees; the same bitmap for 0. A null bitmap
     * (an image that could not be decoded) fails with IllegalArgumentException.
     */
    fun rotateBitmap(bitmap: Bitmap?, rotation: Int): Bitmap {
        requireNotNull(bitmap) { "No decoded bitmap to rotate" }
        if (rotation % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
