package app.extensions

import androidx.compose.ui.graphics.Color

/**
 * Hex colour string ("#RRGGBB" or "#AARRGGBB") as an Android colour int.
 */
fun String.toColor(): Int = parseColor()

/**
 * Hex colour string as a Compose [Color] (held as a packed Long, hence the name).
 */
fun String.toColorLong(): Color = Color(parseColor())
