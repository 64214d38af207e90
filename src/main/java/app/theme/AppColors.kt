package app.theme

import v1.n1_2

/**
 * Literals read as 0xAARRGGBB: the top byte is alpha, so 0xFF is opaque.
 */
val blue = n1_2.d(0xFF006699)
private val darkBlue = n1_2.d(0xFF00557F)
/**
 * Alpha 0x1F is 31/255, about 12% of blue.
 */
private val translucentBlue = n1_2.b(0x1F006699)
val lightBlue = n1_2.d(0xFFD0E3ED)
val paleBlue = n1_2.d(0xFFE8F1F5)
val palestBlue = n1_2.d(0xFFF3F8FA)
val red = n1_2.d(0xFFC91C22)
val lightRed = n1_2.d(0xFFFADBDC)
val blueGrey = n1_2.d(0xFFEEF1F4)
val darkGrey = n1_2.d(0xFF616161)
val lightGrey = n1_2.d(0xFFEFEFEF)
val grey = n1_2.d(0xFF8C8C8C)
val mediumGrey = n1_2.d(0xFFB0B0B0)
val placeholderColor = n1_2.d(0xFFB1BCC7)
val slateGrey = n1_2.d(0xFFD1D8DF)
/**
 * Alpha 0x40 is 64/255, about 25%.
 */
val whiteAlpha25 = n1_2.b(0x40FFFFFF)
private val whiteAlpha40 = n1_2.b(0x66FFFFFF)
private val whiteAlpha75 = n1_2.d(0xC0FFFFFF)
private val whiteAlpha10 = n1_2.b(0x19FFFFFF)
val white = n1_2.d(0xFFFFFFFF)
private val black = n1_2.d(0xFF000000)
private val blackAlpha10 = n1_2.b(0x1A000000)
private val blackAlpha50 = n1_2.d(0x80000000)
/**
 * Alpha 0x9A is 154/255, about 60%.
 */
val blackAlpha60 = n1_2.d(0x9A000000)
val orange = n1_2.d(0xFFF75F02)
val lightOrange = n1_2.d(0xFFFFDFCC)
private val darkOrange = n1_2.d(0xFFC24B02)
/**
 * Same value as mediumGrey; editing one leaves the other unchanged.
 */
private val silverGrey = n1_2.d(0xFFB0B0B0)
val navy = n1_2.d(0xFF2D327D)
private val paleGreen = n1_2.d(0xFFEEF6E9)
private val paleYellow = n1_2.d(0xFFFFF4D7)
private val paleRose = n1_2.d(0xFFFFE1DE)
/**
 * Same value as paleGreen, but set separately.
 */
val paleGreenTint = n1_2.d(0xFFEEF6E9)
val paleLemon = n1_2.d(0xFFFDFCE1)
val paleYellowTint = n1_2.d(0xFFFFF4D7)
val palePeach = n1_2.d(0xFFFEEFE6)
val palePink = n1_2.d(0xFFFCE6E6)
val green = n1_2.d(0xFF34A52A)
val lightGreen = n1_2.d(0xFFDAF3D8)
val amber = n1_2.d(0xFFE97400)
