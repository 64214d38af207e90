package app.util2

/**
 * Implemented by the activity hosting bottom sheets: told how opaque its status-bar backdrop should
 * be (0 transparent .. 1 opaque) as a sheet is dragged towards full height.
 */
interface AlphaCallback {
    fun onAlphaChanged(alpha: Float)
}
