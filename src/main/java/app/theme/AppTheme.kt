/*
 * Wraps content in MaterialTheme with a fixed light scheme built from the app palette, so Material
 * components read these colors.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here keep lightColorScheme defaults; surface uses mediumGrey rather than white.
 */
private val colorScheme: ColorScheme = lightColorScheme(
  primary = blue,
  onPrimary = Color.White,
  secondary = red,
  onSecondary = Color.White,
  background = Color.White,
  onBackground = Color.Black,
  surface = mediumGrey,
  onSurface = Color.Black,
  error = orange,
  onError = Color.White,
)

@Composable
fun AppTheme(
  content: @Composable () -> Unit,
) {
  MaterialTheme(
    colorScheme = colorScheme,
    content = content
  )
}
