package app.map

import android.util.DisplayMetrics

object MapScaleConverter {

    /**
     * The two functions are inverses for the same display. With xdpi 254, inchPerPixel is 0.0001
     * and a zoom of 1 maps to 400000.
     */
    fun zoomToScale(cameraZoom: Float, displayMetrics: DisplayMetrics): Double {
        // 0.0254 m per inch divided by the horizontal pixel density
        val inchPerPixel = 0.0254 / displayMetrics.xdpi
        val km = cameraZoom * 40.0
        return km / inchPerPixel
    }

    fun scaleToZoom(realWorldLength: Double, displayMetrics: DisplayMetrics): Float {
        // 0.0254 m per inch divided by the horizontal pixel density
        val inchPerPixel = 0.0254 / displayMetrics.xdpi
        val km = realWorldLength * inchPerPixel
        return (km / 40.0).toFloat()
    }

}
