/*
 * Draws a 24 dp transport type icon on a rounded background, or an empty slot of the same size
 * when no drawable is given.
 */
package app.publictransport

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors

@Composable
fun TransportTypeIcon(
    @DrawableRes resId: Int?,
    modifier: Modifier = Modifier,
) {
    // With a null content description, accessibility services skip the icon.
    if (resId != null) {
        Icon(
            painterResource(resId),
            contentDescription = null,
            modifier = modifier
                .size(24.dp)
                .background(AppColors.transportIconBackground(), shape = RoundedCornerShape(4.dp)),
            tint = Color.LightGray
        )

    } else {
        // Takes the same 24 dp so that neighbouring content stays in place.
        Spacer(modifier.size(24.dp))
    }

}
