/*
 * Renders the detail body for a lodging point of interest as a series of composables emitted
 * straight into the caller's layout, so their arrangement depends on that parent.
 * LodgingPoiDetailContent reads a LodgingPoiDetails value from top to bottom: an optional notice
 * box, the contact block, an expandable description, capacity counts and finally
 * LodgingStatusSection. That section turns each list of OpeningStatus values into a tile grid
 * through LodgingOpeningStatus. In the grid, a tile's position in the list picks its month or
 * weekday label, and its status picks the background colour and icon. Localised texts are chosen
 * with the language_key string resource as the map key.
 */
package poi.compose

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import app.evrovik.localizedText
import app.extensions.formatMonthAbbrev
import app.extensions.formatWeekday
import app.theme.withBold
import app.theme.withOrange
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography.overline
import app.theme.SwisstopoTypography.small
import app.theme.SwisstopoTypography.title2
import app.theme.SwisstopoTypography.withBold
import app.theme.SwisstopoTypography.withOrange
import app.transport.model.OpeningStatus
import ch.admin.swisstopo.poi.data.LodgingPoiDetails
import java.time.DayOfWeek
import java.time.Month

/**
 * Composable for displaying the "About" section of the POI detail.
 * @param description The description by language key
 */
@Composable
private fun LodgingAboutSection(description: Map<String, String>) {
    // Local toggle state, starting collapsed and lost when the composable leaves composition; a
    // tap anywhere on the column flips it.
    var isExpanded by remember { mutableStateOf(false) }
    // Animates the arrow between 0 and 180 degrees so that it turns over while the text is
    // expanded.
    val rotationAngle by animateFloatAsState(
        targetValue = if (isExpanded) 180f else 0f, label = "rotation",
    )

    // animateContentSize smooths the height change when maxLines below switches between 3 and
    // unlimited.
    Column(modifier = Modifier
        .clickable {
            isExpanded = !isExpanded
        }
        .animateContentSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.sac_poi_hut),
                modifier = Modifier.weight(1f),
                style = small.withBold()
            )

            // The icon is decorative, with no content description; the clickable column handles
            // the taps.
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier
                    .rotate(rotationAngle),
                tint = SwisstopoColors.color01
            )
        }

        // The language_key resource is the lookup key into the description map, and a dash is
        // shown when localizedText yields null.
        val locale = stringResource(R.string.language_key)
        // Collapsed text stops at three lines with an ellipsis, while expanded text has no line
        // limit.
        Text(
            text = description.localizedText(locale) ?: "-",
            style = title2,
            maxLines = if (isExpanded) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The opt-in is required because FlowRow with maxItemsInEachRow and maxLines is part of the
 * experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LodgingOpeningStatus(
    openingStatus: List<OpeningStatus>,
    isMonthly: Boolean
) {
    // Items per row: 6 for months gives two rows of six for a full year, and 7 for days keeps a
    // whole week on one row.
    val size = if (isMonthly) 6 else 7
    BoxWithConstraints {
        val dayLength = 2
        // Layouts narrower than 300dp pass 2 to formatMonthAbbrev instead of 3, so six month
        // labels still fit; weekday labels always get 2.
        val monthLength = if (maxWidth < 300.dp) {
            2
        } else {
            3
        }

        // FlowRow takes care of positioning elements side by side in rows. It will ensure that there
        // are never two items next to each other that are too big for the row.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            maxItemsInEachRow = size,
            maxLines = 2
        ) {
            // The list position is the calendar position: index 0 is January or Monday, index 11
            // is December and index 6 is Sunday. Month.of and DayOfWeek.of throw DateTimeException
            // outside 1..12 and 1..7, so monthly lists may hold at most 12 entries and daily lists
            // at most 7.
            openingStatus.forEachIndexed { index, status ->
                val label = if (isMonthly) {
                    Month.of(index + 1).formatMonthAbbrev(monthLength)
                } else {
                    DayOfWeek.of(index + 1).formatWeekday(dayLength)
                }

                // Each status maps to a colour and drawable pair, for example PARTIALLY_OPEN gives
                // color26 with the partially-open icon.
                val (color, icon) = when (status) {
                    OpeningStatus.OPEN -> SwisstopoColors.color39 to R.drawable.ic_poi_lodging_status_open
                    OpeningStatus.PARTIALLY_OPEN -> SwisstopoColors.color26 to R.drawable.ic_poi_lodging_status_partially_open
                    OpeningStatus.CLOSED -> SwisstopoColors.color08 to R.drawable.ic_poi_lodging_status_closed
                }

                // weight(1f) splits each row's width equally, so with six months per row each tile
                // gets a sixth of the width left after the 2dp gaps.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .background(
                            color = color,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(5.dp)
                        .height(IntrinsicSize.Max),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = label,
                        maxLines = 1,
                        style = title2.withBold()
                    )

                    Image(
                        painter = painterResource(icon),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }

}


/**
 * Public entry point, given the parsed details and a callback that is only passed on to
 * contactSection.
 */
@Composable
fun LodgingPoiDetailContent(details: LodgingPoiDetails, onLinkClicked: (String) -> Unit) {
    val locale = stringResource(R.string.language_key)
    // The notice appears only when opentext exists and has an entry for the current language key;
    // this is a direct map lookup, unlike the description, which goes through localizedText.
    details.opentext?.let {
        it[locale]
    }?.let { openText ->
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier
                .background(SwisstopoColors.color05, RoundedCornerShape(8.dp))
                .padding(10.dp)
        ) {
            Text(
                text = openText,
                modifier = Modifier.weight(1f),
                style = overline.withOrange()
            )
            Spacer(modifier = Modifier.width(5.dp))
            Icon(
                painter = painterResource(R.drawable.ic_server_error),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = SwisstopoColors.color25
            )
        }
    }

    // Passes the hut guardian, phone, URL and HRS link, with null in the two remaining positions;
    // onLinkClicked is passed through unchanged.
    contactSection(details.hutGuardian, details.tel, details.url, null, null, details.hrsLink, onLinkClicked)

    // The divider and the about section appear only when a description map is present.
    details.description?.let {
        HorizontalDivider(
            modifier = Modifier.Companion.padding(
                horizontal = 0.dp,
                vertical = 10.dp
            ), color = SwisstopoColors.color05
        )
        LodgingAboutSection(it)
    }

    // The block shows when either count is positive, and then both lines appear, so sleeps = 0
    // with emergencyShelter = 4 still prints the sleep-room line with 0.
    if (details.sleeps > 0 || details.emergencyShelter > 0) {
        HorizontalDivider(
            modifier = Modifier.Companion.padding(
                horizontal = 0.dp,
                vertical = 10.dp
            ), color = SwisstopoColors.color05
        )

        Text(stringResource(R.string.sac_poi_capacity), style = small.withBold())

        // The {COUNT} placeholder in the resource text is replaced by the number, so sleeps = 40
        // puts "40" in its place.
        Text(
            stringResource(R.string.sac_poi_capacity_sleeprooms)
                .replace("{COUNT}", details.sleeps.toString()), style = title2
        )
        Text(
            stringResource(R.string.sac_poi_capacity_emergencyroom)
                .replace("{COUNT}", details.emergencyShelter.toString()), style = title2
        )
    }

    // The argument order fixes which heading each list gets: catering appears under the hut
    // opening heading, opening under the emergency room heading, and dailyOpening becomes the
    // weekday grid.
    LodgingStatusSection(
        details.catering,
        details.opening,
        details.dailyOpening
    )

}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LodgingStatusSection(
    hutOpening: List<OpeningStatus>?,
    emergencyRoomOpening: List<OpeningStatus>?,
    naturfreundeDays: List<OpeningStatus>?
) {
    // Nothing is shown when there is no opening information at all
    if (hutOpening.isNullOrEmpty() && emergencyRoomOpening.isNullOrEmpty() && naturfreundeDays.isNullOrEmpty()) {
        return
    }

    // The divider is drawn once, and only when at least one list survived the check above.
    HorizontalDivider(
        modifier = Modifier.Companion.padding(
            horizontal = 0.dp,
            vertical = 10.dp
        ), color = SwisstopoColors.color05
    )

    // Each block needs only a non-null list; the hut block renders months (true).
    if (hutOpening != null) {
        Text(
            stringResource(R.string.sac_poi_hut_opening),
            style = small.withBold()
        )
        Spacer(modifier = Modifier.height(10.dp))

        LodgingOpeningStatus(hutOpening, true)
    }

    Spacer(modifier = Modifier.height(15.dp))

    // Daily lists render weekday tiles (false), placed between the hut and emergency room blocks.
    if (naturfreundeDays != null) {
        Text(
            stringResource(R.string.naturfreunde_poi_days),
            style = small.withBold()
        )
        Spacer(modifier = Modifier.height(10.dp))

        LodgingOpeningStatus(naturfreundeDays, false)
    }

    Spacer(modifier = Modifier.height(15.dp))

    // Emergency room availability is also shown per month.
    if (emergencyRoomOpening != null) {
        Text(
            stringResource(R.string.sac_poi_emergencyroom_open),
            style = small.withBold()
        )
        Spacer(modifier = Modifier.height(10.dp))

        LodgingOpeningStatus(emergencyRoomOpening, true)
    }

    Spacer(modifier = Modifier.height(15.dp))
    // The closing row's items come from LodgingPoiComposables.flowRowContent, which receives this
    // FlowRowScope, and they are spaced 10dp apart.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        LodgingPoiComposables.flowRowContent(this)
    }
}
