/*
 * Wraps one BitmapFactory.Options so decode settings can be chained.
 */
package app.graphics

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Builds the decode options of a bitmap: BitmapOptionsBuilder().preferredConfig(ARGB_8888).build(). */
class BitmapOptionsBuilder {
    private val options = BitmapFactory.Options()

    fun preferredConfig(config: Bitmap.Config): BitmapOptionsBuilder {
        options.inPreferredConfig = config
        return this
    }

    /**
     * Returns the same instance on every call, so a later preferredConfig also changes options
     * already built.
     */
    fun build(): BitmapFactory.Options = options
}
