/*
 * Holds the app's fixed palette as Compose colors written as ARGB hex, so the top byte is alpha;
 * public values feed theme and typography, private ones stay file-local.
 */
package app.theme

import androidx.compose.ui.graphics.Color

val blue = Color(0xFF006699)
private val darkBlue = Color(0xFF00557F)
/**
 * Same RGB as blue with alpha 0x1F, about 12% opacity.
 */
private val translucentBlue = Color(0x1F006699)
val lightBlue = Color(0xFFD0E3ED)
val paleBlue = Color(0xFFE8F1F5)
val palestBlue = Color(0xFFF3F8FA)
val red = Color(0xFFC91C22)
val lightRed = Color(0xFFFADBDC)
val blueGrey = Color(0xFFEEF1F4)
val darkGrey = Color(0xFF616161)
val lightGrey = Color(0xFFEFEFEF)
val grey = Color(0xFF8C8C8C)
val mediumGrey = Color(0xFFB0B0B0)
val placeholderColor = Color(0xFFB1BCC7)
val slateGrey = Color(0xFFD1D8DF)
/**
 * Alpha 0x40 is 64 of 255, about 25%; the other white and black alpha names follow the same
 * reading.
 */
val whiteAlpha25 = Color(0x40FFFFFF)
private val whiteAlpha40 = Color(0x66FFFFFF)
private val whiteAlpha75 = Color(0xC0FFFFFF)
private val whiteAlpha10 = Color(0x19FFFFFF)
val white = Color(0xFFFFFFFF)
private val black = Color(0xFF000000)
private val blackAlpha10 = Color(0x1A000000)
private val blackAlpha50 = Color(0x80000000)
val blackAlpha60 = Color(0x9A000000)
val orange = Color(0xFFF75F02)
val lightOrange = Color(0xFFFFDFCC)
private val darkOrange = Color(0xFFC24B02)
/**
 * Same value as mediumGrey; paleGreen and paleGreenTint, and paleYellow and paleYellowTint, also
 * match.
 */
private val silverGrey = Color(0xFFB0B0B0)
val navy = Color(0xFF2D327D)
private val paleGreen = Color(0xFFEEF6E9)
private val paleYellow = Color(0xFFFFF4D7)
private val paleRose = Color(0xFFFFE1DE)
val paleGreenTint = Color(0xFFEEF6E9)
val paleLemon = Color(0xFFFDFCE1)
val paleYellowTint = Color(0xFFFFF4D7)
val palePeach = Color(0xFFFEEFE6)
val palePink = Color(0xFFFCE6E6)
val green = Color(0xFF34A52A)
val lightGreen = Color(0xFFDAF3D8)
val amber = Color(0xFFE97400)
