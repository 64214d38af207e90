/*
 * Renders the row of section chips above a public transport connection's details and reports how
 * tall that header is. ConnectionDetailHeader walks the sections in order. It draws a
 * TransportTypeIndicator chip for each public transport or foot section, with a forward arrow
 * between chips. Tapping a chip writes that section into the shared snappedSection state, and the
 * same state decides which chip is highlighted. TransportTypeIndicator is the stateless chip
 * itself: it is coloured by its selected flag and responds to taps only when enabled.
 */
package app.routing.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import app.tour.sections.TourSection
import app.theme.AppColors
import app.theme.AppTypography
import app.extensions.applyIf as conditional
import app.extensions.formatDuration

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ConnectionDetailHeader(
    sections: List<TourSection>,
    snappedSection: MutableState<TourSection?>,
    bottomSheetState: IntState,
    onHeaderMeasured: (Int) -> Unit
) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .onGloballyPositioned { coordinates -> onHeaderMeasured(coordinates.size.height) }
    ) {
        FlowRow(
            modifier = Modifier.padding(15.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            sections.forEach { section ->
                val isSelected = section == snappedSection.value
                // Only known section types are followed by an arrow
                var showArrow = true

                when (section) {
                    is TourSection.PublicTransportSection -> {
                        TransportTypeIndicator(
                            iconRes = section.type.iconResId ?: R.drawable.ic_bus,
                            text = section.line,
                            selected = isSelected,
                            enabled = bottomSheetState.intValue != 3,
                            onClick = {
                                snappedSection.value = section
                            },
                        )
                    }

                    is TourSection.FootSection -> {
                        TransportTypeIndicator(
                            iconRes = R.drawable.ic_fussweg,
                            text = section.duration.formatDuration(),
                            selected = isSelected,
                            enabled = bottomSheetState.intValue != 3,
                            onClick = {
                                snappedSection.value = section
                            },
                        )
                    }

                    else -> showArrow = false
                }

                // No arrow follows the final section, so foot, bus, foot gives chip, arrow, chip,
                // arrow, chip; sections of any other type add neither a chip nor an arrow.
                if (section != sections.last() && showArrow) {
                    Box(
                        modifier = Modifier.size(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_fwd),
                            contentDescription = null,
                            tint = AppColors.getColor10(),
                        )
                    }
                }
            }
        }
    }
    // The divider is a sibling of the Column rather than a child, so it lies outside the measured
    // area.
    HorizontalDivider(modifier = Modifier.fillMaxWidth())
}

@Composable
fun TransportTypeIndicator(
    iconRes: Int,
    text: String? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: (() -> Unit) = {},
) {
    // A selected chip uses colour 01 behind white content, and an unselected chip uses colour 05
    // behind colour 10 content.
    val backgroundColor = if (selected) AppColors.getColor01() else AppColors.getColor05()
    val contentColor = if (selected) Color.White else AppColors.getColor10()
    Row(
        modifier = Modifier
            .background(color = backgroundColor, shape = RoundedCornerShape(5.dp))
            .padding(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the icon takes taps, and the clickable modifier is attached only when enabled is
        // true, so the text never triggers onClick.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.conditional(enabled) { clickable { onClick() } },
            tint = contentColor,
        )
        // With null text the chip shows just the icon, as when no line label is given.
        text?.let {
            Text(
                text = it,
                modifier = Modifier.padding(end = 3.dp),
                color = contentColor,
                style = AppTypography.emphasized(AppTypography.getCaption()),
            )
        }
    }
}
