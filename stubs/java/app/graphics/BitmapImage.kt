// Stand-in for the map library's bitmap texture holder (a bitmap handed to the map engine as a
// texture): holds the bitmap and reports its size.
package app.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import io.ralmetra.mapscore.shared.graphics.objects.TextureHolderInterface

class BitmapImage(val bitmap: Bitmap) : TextureHolderInterface() {

    constructor(drawable: Drawable) : this(toBitmap(drawable))

    override fun getImageWidth(): Int = bitmap.width

    override fun getImageHeight(): Int = bitmap.height

    private companion object {
        fun toBitmap(drawable: Drawable): Bitmap {
            if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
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
