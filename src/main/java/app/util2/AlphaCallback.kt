package app.util2

/**
 * Implemented by an activity that fades its status-bar background with a bottom sheet's slide
 * (0 = sheet below its top stop, 1 = sheet fully expanded).
 */
interface AlphaCallback {
    fun onAlphaChanged(alpha: Float)
}
