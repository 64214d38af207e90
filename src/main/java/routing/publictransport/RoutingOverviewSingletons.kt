/*
 * Holds shared composable lambdas for the routing overview: a pin icon, departure and arrival
 * labels, left and right arrow icons, and OK and cancel button text. Each is an object val, so it
 * is built once and the same instance is passed at every use.
 */
package routing.publictransport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ch.admin.swisstopo.R
import app.theme.AppColors

object RoutingOverviewSingletons {
    /**
     * Draws the pin drawable at 20 dp with no content description, so accessibility services skip
     * it.
     */
    val PinIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_pin),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
    }

    /**
     * Uses a RowScope receiver because align(Alignment.CenterVertically) is only available inside
     * a Row. That lets the label center itself in the row, with 20 dp horizontal and 4 dp vertical
     * padding.
     */
    val DepartureTitleButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.navigation_departure_title),
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 4.dp)
                .align(Alignment.CenterVertically),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Laid out the same way as DepartureTitleButton, using the arrival string instead.
     */
    val ArrivalTitleButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.navigation_arrival_title),
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 4.dp)
                .align(Alignment.CenterVertically),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Draws a left-pointing arrow in the theme's icon tint.
     */
    val ArrowIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.KeyboardArrowLeft, contentDescription = null, tint = AppColors.iconTint)
    }

    /**
     * Draws a right-pointing arrow in the same tint as ArrowIcon.
     */
    val TrailingIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null, tint = AppColors.iconTint)
    }

    /**
     * Uses a RowScope receiver so the label can be passed directly as the content of a Material 3
     * button, whose content slot is a Row.
     */
    val OkButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }

    /**
     * Same shape as OkButton, using the cancel string.
     */
    val CancelButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel_button))
    }
}
