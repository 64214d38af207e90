package app.graphics

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Builds BitmapFactory.Options step by step.
 */
class BitmapOptionsBuilder {

    private val options = BitmapFactory.Options()

    fun preferredConfig(config: Bitmap.Config): BitmapOptionsBuilder {
        options.inPreferredConfig = config
        return this
    }

    fun build(): BitmapFactory.Options = options
}
