/*
 * Formats an Int as '#' plus eight uppercase hex digits; for example, -1 gives #FFFFFFFF.
 */
package app.extensions

fun Int.toHexColorString(): String = String.format("#%08X", this)
