/*
 * Wraps an optional bitmap, or a drawable drawn into one, as a TextureHolder for the legacy
 * renderer. The image size is the bitmap's own, or 1x1 when it is null. The texture size rounds
 * each side up to a power of two, and attachToGLTexture uploads a fresh ARGB_8888 bitmap of that
 * size with the image drawn in its top-left corner.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.opengl.GLES20
import android.opengl.GLUtils
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatus
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatusType
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

/**
 * A bitmap for the legacy renderer. The GL texture is the bitmap on a canvas whose sides are the
 * next powers of two; a missing bitmap is an empty 1x1 texture with the given status.
 */
class BitmapTextureHolder(
    val bitmap: Bitmap?,
    private val status: TextureDownloadStatus = TextureDownloadStatus(TextureDownloadStatusType.OK, "")
) : TextureHolder() {

    constructor(drawable: Drawable) : this(drawableToBitmap(drawable))

    override val textureWidth: Int get() = nextPowerOfTwo(getImageWidth())

    override fun getTextureHeight(): Int = nextPowerOfTwo(getImageHeight())

    override fun getImageWidth(): Int = bitmap?.width ?: 1

    override fun getImageHeight(): Int = bitmap?.height ?: 1

    override fun getErrorStatus(): TextureDownloadStatus = status

    override fun attachToGLTexture() {
        val texture = Bitmap.createBitmap(textureWidth, getTextureHeight(), Bitmap.Config.ARGB_8888)
        bitmap?.let { Canvas(texture).drawBitmap(it, 0f, 0f, null) }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, texture, 0)
        // The padded copy is only needed for the upload, so it is recycled right after texImage2D.
        texture.recycle()
    }

    private companion object {
        /**
         * Smallest power of two not below n, found by doubling from 1: 100 gives 128, 64 stays 64,
         * and 0 or 1 give 1.
         */
        fun nextPowerOfTwo(n: Int): Int {
            var p = 1
            while (p < n) p = p shl 1
            return p
        }

        fun drawableToBitmap(drawable: Drawable): Bitmap {
            if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
            // A drawable with a zero or negative intrinsic size is drawn on a 1x1 bitmap.
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth.coerceAtLeast(1),
                drawable.intrinsicHeight.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
