package app.extensions

/**
 * Works like `?: true`.
 */
fun Boolean?.orTrue() = this ?: true
