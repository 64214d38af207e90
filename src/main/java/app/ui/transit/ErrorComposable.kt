/*
 * Shows a centered error block in a full-width, padded column: a title, a description, an optional
 * detail line and an optional button. Each optional part adds its spacer only when it is shown, so
 * parts that are absent leave no gaps.
 */
package app.ui.transit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoTypography

@Composable
fun ErrorComposable(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    detail: String? = null,
    buttonText: String? = null,
    onClick: (() -> Unit)? = null,
) {
    // The caller's modifier comes first, so it is applied outside the full width and the fixed 20
    // dp and 30 dp padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            textAlign = TextAlign.Center,
            style = SwisstopoTypography.withBlue(SwisstopoTypography.title),
        )
        // Fixed 5 dp gaps separate the texts, and the button gets 20 dp.
        Spacer(modifier = Modifier.height(5.dp))
        Text(
            text = description,
            textAlign = TextAlign.Center,
            style = SwisstopoTypography.title2,
        )
        if (detail != null) {
            Spacer(modifier = Modifier.height(5.dp))
            // Unlike title and description, the detail text gets no TextAlign.Center.
            Text(
                text = detail,
                style = SwisstopoTypography.placeholder,
            )
        }
        // The button needs both a label and a handler; passing only one of them shows no button.
        if (buttonText != null && onClick != null) {
            Spacer(modifier = Modifier.height(20.dp))
            SecondaryButton(
                text = buttonText,
                onClick = onClick,
            )
        }
    }
}
