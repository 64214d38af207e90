/*
 * Decodes image files into downsampled, rotation-corrected bitmaps, and builds a chooser offering
 * a gallery pick or a camera capture. Both loaders decode twice: first for dimensions only, to
 * derive a power-of-two sample size, then for pixels with that size, before applying the rotation
 * from BitmapRotation.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcelable
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import app.util.BitmapRotation

object ImageUtil {
    /**
     * Needs outWidth and outHeight from a bounds-only decode. Returns the largest power of two
     * that still leaves both half-sides at least the requested size. For example, 4000x3000
     * against 500x500 has halves 2000x1500, which pass at 1 and 2 but fail at 4 (500x375), so the
     * result is 4 and the decode is 1000x750.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    fun createChooserIntent(context: Context, tempFile: File, resetOption: Boolean = false): Intent {
        val galleryIntent = Intent(Intent.ACTION_PICK).apply {
            setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
        }

        var extraIntents: Array<Parcelable> = arrayOf()
        // The camera app writes its photo into tempFile through this content URI, so the authority
        // must match a registered FileProvider.
        val grantUri = FileProvider.getUriForFile(
            context, "ch.admin.swisstopo.fileprovider", tempFile
        )
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, grantUri)
        extraIntents += cameraIntent

        return Intent.createChooser(galleryIntent, "").apply {
            putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents)
        }
    }

    fun getAttachmentDir(context: Context): File =
        File(context.externalCacheDir, "attachment")

    fun loadBitmap(file: File): Bitmap {
        // First decode with inJustDecodeBounds=true to check dimensions of bitmap
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        var inputStream = file.inputStream()
        // This call only fills in the dimensions and allocates no pixels. It consumes the stream,
        // so a fresh stream is opened for the real decode.
        BitmapFactory.decodeStream(inputStream, null, options)

        // Calculate inSampleSize
        val maxImageSize = 500
        options.inSampleSize = calculateInSampleSize(options, maxImageSize, maxImageSize)
        inputStream.close()
        options.inJustDecodeBounds = false

        inputStream = file.inputStream()
        val bitmap = BitmapFactory.decodeStream(inputStream, null, options)
        inputStream.close()

        val rotation = BitmapRotation.getRotation(file)
        return BitmapRotation.rotateBitmap(bitmap, rotation)
    }

    fun loadScaledBitmap(imageFile: File, maxSize: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options)
        // The longer side is halved until it is at most maxSize. For example, 4000 with a maxSize
        // of 1000 goes to 2000 and then 1000, giving a scale of 4.
        val originalSize = Math.max(options.outWidth, options.outHeight)
        var scale = 1

        var iterations = originalSize
        while (iterations > maxSize) {
            iterations /= 2
            scale *= 2
        }

        options.inSampleSize = scale
        options.inJustDecodeBounds = false

        var bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options)
        val rotation = BitmapRotation.getRotation(imageFile)
        // A new bitmap is made only for a nonzero rotation, and the unrotated one is recycled at
        // once to free its pixels.
        if (rotation != 0) {
            val rotatedBm = BitmapRotation.rotateBitmap(bm,rotation)
            bm.recycle()
            bm = rotatedBm
        }
        return bm
    }
}
