/*
 * Defines the app text styles by copying one base style, title, and layering weight, size, spacing
 * and color through small TextStyle extensions. Each extension returns a new copy, so shared
 * styles are never altered in place.
 */
package app.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import ch.admin.swisstopo.R

/**
 * Only Light and Bold faces are registered; SemiBold styles get no face of their own.
 */
private val fontFamily = FontFamily(
  Font(R.font.inter_light, FontWeight.Light),
  Font(R.font.inter_bold, FontWeight.Bold)
)

val title = TextStyle(
  fontFamily = fontFamily,
  fontSize = 17.sp,
  fontWeight = FontWeight.Light,
  letterSpacing = 0.1.sp,
  color = darkGrey,
  lineHeight = 24.sp,
)

/**
 * Bold with title's 24sp line height, so subtitle sets 20sp text on 24sp lines.
 */
val subtitle = title.bold().copy(fontSize = 20.sp)
val body = title.bold().copy(letterSpacing = 0.5.sp)
/**
 * Built on body, so it stays Bold at 17sp with spacing widened from 0.5sp to 3sp.
 */
val caption = body.copy(letterSpacing = 3.sp)
val label = title.bold().copy(fontSize = 23.sp, lineHeight = 28.sp)
val button = body.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.35.sp, lineHeight = 16.sp)
/**
 * Keeps title's Light weight; only color, size and line height change.
 */
val heading = title.blue().copy(fontSize = 27.sp, lineHeight = 34.sp)
val placeholder = title.placeholder()
val link = title.copy(fontSize = 15.sp, lineHeight = 18.sp)
val small = title.copy(fontSize = 13.sp, lineHeight = 19.sp)
val tiny = title.copy(fontSize = 12.sp, lineHeight = 18.sp)
val overline = title.bold().copy(fontSize = 15.sp, lineHeight = 22.sp, letterSpacing = 0.4.sp)

/**
 * Every color helper below routes through this one copy.
 */
fun TextStyle.color(color: Color): TextStyle = this.copy(color = color)

fun TextStyle.blue() = color(blue)

fun TextStyle.bold() = this.copy(fontWeight = FontWeight.Bold)

fun TextStyle.center() = this.copy(textAlign = TextAlign.Center)

fun TextStyle.darkGrey() = color(darkGrey)

fun TextStyle.grey() = color(grey)

fun TextStyle.orange() = color(orange)

fun TextStyle.placeholder() = color(placeholderColor)

fun TextStyle.red() = color(red)

fun TextStyle.semibold() = this.copy(fontWeight = FontWeight.SemiBold)

fun TextStyle.underline() = this.copy(textDecoration = TextDecoration.Underline)
