package theme

import androidx.compose.ui.text.TextStyle
import app.theme.heading
import app.theme.subtitle
import app.theme.title

/** Page title of the introduction screens (the blue heading). */
val TitleTextStyle: TextStyle = heading

/** Title of a section within an introduction page. */
val SectionTitleTextStyle: TextStyle = subtitle

/** Running text of an introduction page. */
val BodyTextStyle: TextStyle = title
