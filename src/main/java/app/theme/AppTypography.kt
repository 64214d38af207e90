package app.theme

import b3.b0_2
import b3.m_2
import b3.q_2
import ch.admin.swisstopo.R
import ui.text.style.j_2
import ui.text.style.k_2
import k3.w_2
import v1.l1_2
import w2.t0_2

/**
 * Only two faces are mapped, keyed by weight; each style picks one through fontWeight.
 */
private val fontFamily = m_2.a(
  q_2.b(R.font.inter_light, b0_2.b.d()),
  q_2.b(R.font.inter_bold, b0_2.b.a())
)

val title = t0_2(
  fontFamily = fontFamily,
  fontSize = w_2.f(17),
  fontWeight = b0_2.b.d(),
  letterSpacing = w_2.d(0.1),
  color = darkGrey,
  lineHeight = w_2.f(24),
)

/**
 * Styles below derive from title, so changing title's font, colour or spacing changes each one
 * unless it overrides that field.
 */
val subtitle = title.bold().copy(fontSize = w_2.f(20))
val body = title.bold().copy(letterSpacing = w_2.d(0.5))
val caption = body.copy(letterSpacing = w_2.f(3))
val label = title.bold().copy(fontSize = w_2.f(23), lineHeight = w_2.f(28))
/**
 * Replaces body's weight, spacing and sizes; only font family and darkGrey colour carry over.
 */
val button = body.copy(fontSize = w_2.f(13), fontWeight = b0_2.b.e(), letterSpacing = w_2.d(0.35), lineHeight = w_2.f(16))
/**
 * Blue instead of title's darkGrey.
 */
val heading = title.blue().copy(fontSize = w_2.f(27), lineHeight = w_2.f(34))
/**
 * Keeps title's size and weight; only the colour changes.
 */
val placeholder = title.placeholder()
val link = title.copy(fontSize = w_2.f(15), lineHeight = w_2.f(18))
val small = title.copy(fontSize = w_2.f(13), lineHeight = w_2.f(19))
val tiny = title.copy(fontSize = w_2.f(12), lineHeight = w_2.f(18))
val overline = title.bold().copy(fontSize = w_2.f(15), lineHeight = w_2.f(22), letterSpacing = w_2.d(0.4))

fun t0_2.color(color: l1_2): t0_2 = this.copy(color = color)

fun t0_2.blue() = color(blue)

fun t0_2.bold() = this.copy(fontWeight = b0_2.b.a())

fun t0_2.center() = this.copy(textAlign = j_2.b.a())

fun t0_2.darkGrey() = color(darkGrey)

fun t0_2.grey() = color(grey)

fun t0_2.orange() = color(orange)

fun t0_2.placeholder() = color(placeholderColor)

fun t0_2.red() = color(red)

fun t0_2.semibold() = this.copy(fontWeight = b0_2.b.e())

fun t0_2.underline() = this.copy(textDecoration = k_2.b.d())
