package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration

/**
 * The numbered design palette the compose screens use, backed by the named colours of
 * AppColors.kt. Callers read each colour as a property (`color01`) or as a getter call
 * (`getColor01()`); both give the same value, but for color11: the property is the departure rows'
 * text on white and the station cards' fill under small and overline (contrast 4.57 and 4.59),
 * the getter call the grey fill of a line card's subtitle in the title's dark grey (5.4).
 */
object SwisstopoColors {
    val color01: Color get() = blue
    val color04: Color get() = lightGrey
    val color05: Color get() = slateGrey
    val color06: Color get() = paleBlue
    val color07: Color get() = navy
    val color08: Color get() = red
    val color09: Color get() = lightGrey
    val color10: Color get() = darkGrey
    val color11: Color get() = Color(0xFF007CBA)
    val color12: Color get() = grey
    val color14: Color get() = mediumGrey
    val color15: Color get() = slateGrey
    val color20: Color get() = lightGrey
    val color25: Color get() = grey
    val color26: Color get() = amber
    val color33: Color get() = green
    val color34: Color get() = paleYellowTint
    val color35: Color get() = orange
    val color36: Color get() = red
    val color37: Color get() = Color(0xFF8B0E12)
    val color39: Color get() = green
    val accent: Color get() = blue
    val onAccent: Color get() = white
    val surface: Color get() = blueGrey
    val border: Color get() = slateGrey
    val divider: Color get() = lightGrey
    val separator: Color get() = lightGrey
    val red: Color get() = app.theme.red

    /** Spellings some callers use for color01 / color07. */
    @get:JvmName("color01Alias") val Color01: Color get() = color01
    @get:JvmName("color07Alias") val Color07: Color get() = color07

    @JvmName("color01Of") fun getColor01(): Color = color01
    @JvmName("color04Of") fun getColor04(): Color = color04
    @JvmName("color05Of") fun getColor05(): Color = color05
    @JvmName("color10Of") fun getColor10(): Color = color10
    @JvmName("color11Of") fun getColor11(): Color = lightGrey
    @JvmName("color14Of") fun getColor14(): Color = color14
    @JvmName("color25Of") fun getColor25(): Color = color25
    @JvmName("dividerColorOf") fun getDividerColor(): Color = divider
    @JvmName("iconBackgroundOf") fun getIconBackground(): Color = paleBlue
}

/**
 * The text styles of AppTypography.kt as one object. Styles are read as properties (`body`),
 * getter calls (`getBody()`) or calls (`body()`); the `with*` functions return a changed copy.
 */
object SwisstopoTypography {
    @JvmField val title: TextStyle = app.theme.title
    @JvmField val title2: TextStyle = app.theme.title.copy(fontWeight = FontWeight.SemiBold)
    @JvmField val subtitle: TextStyle = app.theme.subtitle
    @JvmField val body: TextStyle = app.theme.body
    @JvmField val caption: TextStyle = app.theme.caption
    @JvmField val button: TextStyle = app.theme.button
    @JvmField val heading: TextStyle = app.theme.heading
    @JvmField val headline: TextStyle = app.theme.label
    @JvmField val placeholder: TextStyle = app.theme.placeholder
    @JvmField val link: TextStyle = app.theme.link.blue()
    @JvmField val small: TextStyle = app.theme.small.copy(color = Color.Black)
    @JvmField val tiny: TextStyle = app.theme.tiny
    @JvmField val overline: TextStyle = app.theme.overline.copy(color = Color.Black)

    /** Spelling some callers use for small. */
    @JvmField val Small: TextStyle = small

    fun getTitle(): TextStyle = title
    fun getTitle2(): TextStyle = title2
    fun getSubtitle(): TextStyle = subtitle
    fun getBody(): TextStyle = body
    fun getCaption(): TextStyle = caption
    fun getButton(): TextStyle = button
    fun getHeadline(): TextStyle = headline
    fun getSmall(): TextStyle = small

    fun title(): TextStyle = title
    fun body(): TextStyle = body
    fun caption(): TextStyle = caption

    fun withBold(style: TextStyle): TextStyle = style.bold()
    fun withSemibold(style: TextStyle): TextStyle = style.semibold()
    fun withBlue(style: TextStyle): TextStyle = style.blue()
    fun withRed(style: TextStyle): TextStyle = style.red()
    fun withOrange(style: TextStyle): TextStyle = style.orange()
    fun withDarkGrey(style: TextStyle): TextStyle = style.darkGrey()
    fun withUnderline(style: TextStyle): TextStyle = style.underline()
    fun withCenter(style: TextStyle): TextStyle = style.center()

    /** Names of the same changes used by other callers. */
    fun bold(style: TextStyle): TextStyle = style.bold()
    fun semiBold(style: TextStyle): TextStyle = style.semibold()
    fun emphasized(style: TextStyle): TextStyle = style.semibold()
    fun secondary(style: TextStyle): TextStyle = style.grey()

    /** Style of a tertiary (text only) button: the given style in the accent colour. */
    fun tertiaryButtonStyle(style: TextStyle): TextStyle = style.blue()
}

/** The same palette under the name the older screens use. */
object AppColors {
    val color01: Color get() = SwisstopoColors.color01
    val color05: Color get() = SwisstopoColors.color05
    val color06: Color get() = SwisstopoColors.color06
    val color10: Color get() = SwisstopoColors.color10
    val color25: Color get() = SwisstopoColors.color25
    val listBackground: Color get() = white
    val backgroundColor: Color get() = palestBlue
    val routeDifficultyHighlightBackgroundColor: Color get() = lightOrange
    val iconTint: Color get() = darkGrey

    @JvmName("color01Of") fun getColor01(): Color = color01
    @JvmName("color04Of") fun getColor04(): Color = SwisstopoColors.color04
    @JvmName("color05Of") fun getColor05(): Color = color05
    @JvmName("color10Of") fun getColor10(): Color = color10

    /** Background behind a transport type icon. */
    fun transportIconBackground(): Color = blueGrey

    /** Text colour of a line number when the line brings none. */
    fun lineTextColor(): Color = white
}

/** The same styles under the name the older screens use. */
val AppTypography = SwisstopoTypography

/** Extension forms of the SwisstopoTypography changes. */
fun TextStyle.withBold(): TextStyle = bold()
fun TextStyle.withSemibold(): TextStyle = semibold()
fun TextStyle.withBlue(): TextStyle = blue()
fun TextStyle.withRed(): TextStyle = red()
fun TextStyle.withOrange(): TextStyle = orange()
fun TextStyle.withDarkGrey(): TextStyle = darkGrey()
fun TextStyle.withGrey(): TextStyle = grey()
fun TextStyle.withUnderline(): TextStyle = copy(textDecoration = TextDecoration.Underline)
fun TextStyle.withCenter(): TextStyle = copy(textAlign = TextAlign.Center)

/** The app's Material theme for compose content. */
@Composable
fun SwisstopoTheme(content: @Composable () -> Unit) {
    AppTheme(content)
}
