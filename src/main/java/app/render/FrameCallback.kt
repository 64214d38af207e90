// Receives the image asked for by a FrameRequest (a Bitmap, or PNG bytes), or the error.
package app.render

import android.graphics.Bitmap

interface FrameCallback {
    fun onBitmap(bitmap: Bitmap) {}

    fun onResultByteArray(bytes: ByteArray) {}

    fun onError() {}
}
