package app.theme

import androidx.compose.runtime.Composable
import v1.l1_2
import y0.o_2
import y0.p_2
import y0.r0_2

/**
 * Built once and shared by every AppTheme call; nothing here switches schemes.
 */
private val colorScheme: o_2 = p_2.h(
  primary = blue,
  onPrimary = l1_2.b.g(),
  secondary = red,
  onSecondary = l1_2.b.g(),
  background = l1_2.b.g(),
  onBackground = l1_2.b.a(),
  surface = mediumGrey,
  onSurface = l1_2.b.a(),
  error = orange,
  onError = l1_2.b.g(),
)

@Composable
fun AppTheme(
  content: @Composable () -> Unit,
) {
  r0_2.a(
    colorScheme = colorScheme,
    content = content
  )
}
