/*
 * Pairs a rendered label bitmap with the 4x4 matrix that places it.
 */
package app.ar.math

import android.graphics.Bitmap

class PoiBitmap(
    val bitmap: Bitmap,
    val transform: FloatArray
)
