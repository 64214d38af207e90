/*
 * Draws its drawable as a horizontally repeating strip scaled to the view height, so horizontal
 * scrolling pans an endless panorama.
 */
package ch.admin.swisstopo.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PanoramaImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val drawable: Drawable = drawable ?: return
        canvas.save()
        // The tile width keeps the drawable's aspect ratio at the view height. For example, an
        // 800×100 image in a 200 px tall view gives 1600 px tiles.
        val bitmapWidth: Int = drawable.intrinsicWidth * height / drawable.intrinsicHeight
        // start with a tile centered in the view, then shift it to the first visible position
        var tileOffset = width / 2f - bitmapWidth / 2f
        // These two loops shift the start by whole tiles until tileOffset - scrollX lies in
        // (-bitmapWidth, 0]. This puts the first tile's left edge at or before the visible left
        // edge.
        while (tileOffset - scrollX + bitmapWidth < 0) {
            tileOffset += bitmapWidth
        }
        while (tileOffset - scrollX > 0) {
            tileOffset -= bitmapWidth
        }
        val endOffset = scrollX + width.toFloat()
        drawable.setBounds(0, 0, bitmapWidth, height)
        canvas.translate(tileOffset, 0f)
        while (tileOffset <= endOffset) {
            drawable.draw(canvas)
            canvas.translate(bitmapWidth.toFloat(), 0f)
            tileOffset += bitmapWidth
        }
        canvas.restore()
    }

}
