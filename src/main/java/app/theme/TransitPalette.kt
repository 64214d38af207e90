package app.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration

/*
 * Numbered palette entries and text style changes the public transport trip screens name at top
 * level, built on the palette of AppColors.kt and SwisstopoTheme.kt.
 */

/** Link colour in rail service notices. */
val color02: Color get() = blue
val color07: Color get() = SwisstopoColors.color07
val color10: Color get() = SwisstopoColors.color10
val color20: Color get() = SwisstopoColors.color20
val dividerColor: Color get() = SwisstopoColors.divider

/** Line colour used where a line's own colour is white and would not show. */
val lineFallbackColor: Color get() = darkGrey

/** Colour of cancelled stops on the trip timeline. */
val stationSecondaryColor: Color get() = grey

/** Semi-bold title style (same as SwisstopoTypography.title2). */
val title2: TextStyle get() = SwisstopoTypography.title2

/** Greyed out, for stops already passed. */
fun TextStyle.dimmed(): TextStyle = color(grey)

/** Struck through, for cancelled stops and times. */
fun TextStyle.struckThrough(): TextStyle = copy(textDecoration = TextDecoration.LineThrough)

fun TextStyle.withColor(color: Color): TextStyle = copy(color = color)
