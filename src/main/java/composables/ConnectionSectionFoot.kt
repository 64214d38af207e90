/*
 * Renders the walking leg of a connection as a white, bordered card whose content depends on
 * whether the leg comes first, in between or last. ConnectionSectionFoot builds the arrival label,
 * the departure label and a duration/distance summary, then composes the matching rows from the
 * helper composables below. The bottom sheet state is read in two ways: a derived flag resizes and
 * restyles the embedded elevation profile, and while the sheet is half expanded the card becomes a
 * tap target that requests full expansion. The separate expanded argument is handed to the stats
 * row as its preview flag for unit formatting.
 */
package composables

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.views.TourProfileView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.mapping.toAscentDescent
import app.util2.UnitFormatter
import app.tour.sections.BoundaryType as SectionPosition
import app.tour.sections.TourSection
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.extensions.applyIf
import app.extensions.formatDuration
import app.extensions.formatTimestamp

@Composable
fun ConnectionSectionFoot(section: TourSection.FootSection, position: SectionPosition = SectionPosition.BETWEEN, expanded: Boolean, bottomSheetState: IntState, setBottomSheetState: (Int?) -> Unit) {
    // Arrival label: prefix and end time (as HH:mm) both in body style.
    val arr = buildAnnotatedString {
        withStyle(SwisstopoTypography.body.toSpanStyle()) {
            append(stringResource(R.string.arrival_short_title))
            append(" ")
            append(section.end.formatTimestamp("HH:mm"))
        }
    }
    // Departure label: the prefix is in body style and the start time in subtitle style, so the
    // time stands out from the text before it.
    val dep = buildAnnotatedString {
        withStyle(SwisstopoTypography.body.toSpanStyle()) {
            append(stringResource(R.string.navigation_connection_departure_leave_at_prefix))
            append(" ")
        }
        withStyle(SwisstopoTypography.subtitle.toSpanStyle()) {
            append(section.start.formatTimestamp("HH:mm"))
        }
    }
    // The distance is appended raw in metres, so a distance of 850 gives a suffix of " (850 m)"
    // after the formatted duration.
    val value = section.duration.formatDuration(minuteUnits = " min") + " (" + section.distance + " m)"
    // Wrapping the comparison in derivedStateOf means readers of isExpanded, such as ProfileRow,
    // recompose only when the boolean flips, not on every change of the sheet state.
    val isExpanded = remember { derivedStateOf { bottomSheetState.intValue == BottomSheetBehavior.STATE_EXPANDED } }
    // Add clickable modifier conditionally
    val isSheetHalfExpanded = bottomSheetState.value == BottomSheetBehavior.STATE_HALF_EXPANDED
    // clickable comes before background and padding, so the whole card, padding included, takes
    // the tap. IntrinsicSize.Min makes the column only as tall as its children's minimum intrinsic
    // height.
    val columnModifier = Modifier
        .applyIf(isSheetHalfExpanded) {
            clickable {
                setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
        .fillMaxWidth()
        .background(Color.White)
        .border(1.dp, SwisstopoColors.border, RoundedCornerShape(8.dp))
        .padding(10.dp)
        .height(IntrinsicSize.Min)
    Column(
        modifier = columnModifier
    ) {
        when(position) {
            // The header row gets an empty summary and the departure time. With a tour detail, the
            // stats row and the profile (carrying the arrival time) follow; without one, a plain
            // summary row shows the arrival time.
            SectionPosition.FIRST -> {
                IconDistanceTimeRow("", dep)
                val tourDetail = section.tourDetail
                if (tourDetail != null) {
                    DistanceUpDownDurationRow(tourDetail, expanded)
                    ProfileRow(tourDetail, arr, isExpanded)
                } else {
                    DistanceTimeRow(value, arr)
                }
            }
            SectionPosition.BETWEEN -> {
                // An intermediate leg is a single row with the summary and arrival time.
                IconDistanceTimeRow(value, arr)
            }
            SectionPosition.LAST -> {
                // The summary is left out of the header when a tour detail exists, because the
                // stats row shows those figures. The time slot gets an empty string, so the
                // arrival time appears only through ProfileRow; without a tour detail it is not
                // shown at all.
                IconDistanceTimeRow(if (section.tourDetail != null) "" else value, buildAnnotatedString { })
                val tourDetail = section.tourDetail
                if (tourDetail != null) {
                    DistanceUpDownDurationRow(tourDetail, expanded)
                    Spacer(Modifier.height(5.dp))
                    ProfileRow(tourDetail, arr, isExpanded)
                }
            }
        }
    }
}

@Composable
fun ProfileRow(tourDetail: TourDetail, time: AnnotatedString, isExpanded: State<Boolean>) {
    val currentContext = LocalContext.current
    // When collapsed, the preview takes 20% of the row width at 24dp high. When expanded, it
    // animates to the full remaining width at 150dp.
    val widthParameter by animateFloatAsState(if (isExpanded.value) 1.0f else 0.2f, label = "widthParameter")
    val heightParameter by animateDpAsState((if (isExpanded.value) 150 else 24).dp, label = "heightParameter")

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            Spacer(modifier = Modifier.width(30.dp))
            // The factory runs once per view instance, and it is the only place setData is called.
            // Only the style is switched in update, which reruns because it reads isExpanded. The
            // view is built with the composition's LocalContext rather than the factory's context
            // parameter.
            AndroidView(
                factory = { context ->
                    val tourProfileView = TourProfileView(currentContext)
                    tourProfileView.setData(
                        tourDetail.distance,
                        tourDetail.elevationProfileValues,
                        tourDetail.waypoints
                    )
                    tourProfileView
                },
                modifier = Modifier.fillMaxWidth(widthParameter).height(heightParameter),
                update = {
                    profileView -> profileView.setProfileStyle(if (isExpanded.value) TourProfileView.Style.FULL else TourProfileView.Style.PREVIEW)
                }
            )
            // When collapsed, the time sits at the row's end, pushed right by the weighted spacer
            // beside the small preview.
            if (!isExpanded.value && !time.isBlank()) {
                Spacer(Modifier.weight(1f))
                Text(
                    text = time
                )
            }
        }
        // When expanded, the profile fills the row, so the time moves beneath it and is centred by
        // the column's alignment.
        if (!time.isBlank() && isExpanded.value) {
            Text(
                text = time
            )
        }
    }
}

@Composable
fun IconDistanceTimeRow(value: String, time: AnnotatedString) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_fussweg),
            contentDescription = null,
            tint = SwisstopoColors.red
        )
        Text(text = stringResource(R.string.navigation_detail_footpath_title), style = SwisstopoTypography.subtitle)
        Text(text = value, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1, style = SwisstopoTypography.body)
        Text(text = time, style = SwisstopoTypography.body)
    }
}
@Composable
fun DistanceUpDownDurationRow(tourDetail: TourDetail, preview: Boolean) {
    var context = LocalContext.current
    val ascentDescent = tourDetail.toAscentDescent()
    val distance = UnitFormatter.formatDistanceAuto(context, tourDetail.distance, preview)
    val value = UnitFormatter.formatDuration(context, tourDetail.duration)

    val up = UnitFormatter.formatElevation(context, ascentDescent.ascent.toDouble(), preview)
    val down = UnitFormatter.formatElevation(context, ascentDescent.descent.toDouble(), preview)
    Row(
        modifier = Modifier.fillMaxWidth()
    ) {
        // 30dp matches Material3's default 24dp icon plus the 6dp spacing in IconDistanceTimeRow,
        // so these figures line up under the footpath title.
        Spacer(Modifier.width(30.dp))
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = distance, style = SwisstopoTypography.title2)
            Spacer(Modifier.width(5.dp))
            Icon(
                painter = painterResource(R.drawable.ic_way_up),
                contentDescription = null,
                tint = SwisstopoColors.red
            )
            Text(text = up, style = SwisstopoTypography.title2)
            Spacer(Modifier.width(5.dp))
            Icon(
                painter = painterResource(R.drawable.ic_way_down),
                contentDescription = null,
                tint = SwisstopoColors.red
            )
            Text(text = down, style = SwisstopoTypography.title2)
        }
        // The inner row is weighted, so the duration is pinned to the trailing edge.
        Text(text = value, style = SwisstopoTypography.title2)
    }
}
/**
 * Fallback for a first leg without a tour detail: the summary and time, indented 30dp to line up
 * with the header text.
 */
@Composable
fun DistanceTimeRow(value: String, time: AnnotatedString) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(Modifier.width(30.dp))
        Text(text = value, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1, style = SwisstopoTypography.body)
        Text(
            text = time, style = SwisstopoTypography.body
        )
    }
}
