package app.ui.transit

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography

/**
 * Primary and secondary buttons
 */

/**
 * Renders a primary button as a text button with a filled container.
 *
 * @param text The text to be displayed on the button.
 * @param modifier Optional modifier for the button composable.
 * @param enabled Optional flag indicating whether the button is enabled or not. Default is true.
 * @param containerColor Optional color of the button container. Default is color01.
 * @param contentColor Optional color of the button content.
 * @param iconRes Optional icon to be displayed along with the text. Default is null.
 * @param iconSize Optional size of the icon. Default is 24dp.
 * @param textStyle Optional text style for the button text. Default is button text style.
 * @param maxLines Optional maximum number of lines for the button text. Default is 1.
 * @param contentPadding Optional padding around the button content.
 * @param onClick Lambda expression to handle click action.
 */
@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = SwisstopoColors.color01,
    contentColor: Color = Color.White,
    @DrawableRes iconRes: Int? = null,
    iconSize: Dp = 24.dp,
    textStyle: TextStyle = SwisstopoTypography.button,
    maxLines: Int = 1,
    contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding,
    onClick: () -> Unit
) {
    // Only the container color is overridden here. Text and icon colors come from the colors
    // passed to TextWithIcon below, not from the button colors.
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor
        ),
        contentPadding = contentPadding
    ) {
        // The disabled content color is fixed to color12, so contentColor has no effect on how a
        // disabled button looks.
        TextWithIcon(
            text = text,
            style = textStyle,
            enabled = enabled,
            icon = iconRes,
            iconSize = iconSize,
            color = contentColor,
            disabledColor = SwisstopoColors.color12,
            maxLines = maxLines
        )
    }
}

/**
 * This is a composable function responsible for the layout of a secondary button.
 * The secondary button is an outlined button whose border color follows the enabled state.
 *
 * @param text - The text displayed in the secondary button.
 * @param modifier - Modifier for handling layout and positioning. Default value is `Modifier`.
 * @param enabled - Boolean value to determine if the button is enabled or not. Default value is `true`.
 * @param isLoading - Shows a progress indicator instead of the text when `true`. Default value is `false`.
 * @param iconRes - Optional drawable resource icon that can be displayed alongside the button text.
 * @param maxLines - Maximum number of lines for the button text. Default value is `1`.
 * @param onClick - Lambda function triggered when the button is clicked.
 */
@Composable
fun SecondaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    @DrawableRes iconRes: Int? = null,
    maxLines: Int = 1,
    onClick: () -> Unit
) {
    // The border tracks only enabled. isLoading leaves the border unchanged.
    val borderColor = when {
        enabled -> SwisstopoColors.color01
        else -> SwisstopoColors.color12
    }
    // The 44dp height comes before the caller's modifier, so a height set by the caller cannot
    // override it.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.height(44.dp).then(modifier),
        enabled = enabled,
        border = BorderStroke(
            width = 2.dp,
            color = borderColor
        ),
        content = {
            if (isLoading) {
                // This matches the border color, so the indicator dims together with the outline
                // when the button is disabled.
                val color = when {
                    enabled -> SwisstopoColors.color01
                    else -> SwisstopoColors.color12
                }
                // Loading replaces the text but leaves onClick wired, so an enabled button stays
                // clickable while the indicator shows.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .size(20.dp)
                        .align(Alignment.CenterVertically),
                    color = color,
                    strokeWidth = 2.dp
                )
            } else {
                // The text color and the 24dp icon size are fixed here. No style is passed, so
                // TextWithIcon uses its own default text style.
                TextWithIcon(
                    text = text,
                    enabled = enabled,
                    icon = iconRes,
                    iconSize = 24.dp,
                    color = SwisstopoColors.color01,
                    disabledColor = SwisstopoColors.color12,
                    maxLines = maxLines
                )
            }
        }
    )
}

/**
 * This function creates a TertiaryButton composable
 * @param text text to display on the button
 * @param modifier modifier for the button composable
 * @param enabled whether the button is enabled or not
 * @param iconRes drawable resource for the button's icon (if any)
 * @param iconSize size of the icon
 * @param textStyle text style to be applied to the button text
 * @param textColor color of the button text
 * @param contentColor color of the button content when enabled
 * @param disabledColor color of the button content when disabled
 * @param maxLines max number of lines to display for the button text
 * @param contentPadding padding around the button content
 * @param onClick callback function to be invoked when button is clicked
 */
@Composable
fun TertiaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @DrawableRes iconRes: Int? = null,
    iconSize: Dp = 24.dp,
    textStyle: TextStyle = SwisstopoTypography.tertiaryButtonStyle(SwisstopoTypography.overline),
    textColor: Color = SwisstopoColors.color01,
    contentColor: Color = SwisstopoColors.color01,
    disabledColor: Color = SwisstopoColors.color12,
    maxLines: Int = 1,
    contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding,
    onClick: () -> Unit
) {
    // No colors are passed, so the container keeps the TextButton default. textColor and
    // contentColor are forwarded separately to TextWithIcon.
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        contentPadding = contentPadding,
        content = {
            TextWithIcon(
                text = text,
                style = textStyle,
                textColor = textColor,
                enabled = enabled,
                icon = iconRes,
                iconSize = iconSize,
                color = contentColor,
                disabledColor = disabledColor,
                maxLines = maxLines
            )
        }
    )
}
