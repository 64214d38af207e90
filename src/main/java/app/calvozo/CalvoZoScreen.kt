/*
 * Shows a scrollable list of winter route details. Routes in `chmobRoutes` come first, one card
 * each. Each group in `winterRouteGroups` follows, with a heading and one card per route. Every
 * card compares its own `routeId` with the shared `highlightedRouteId` state to choose its
 * colours. A click on a card reports that card's id, or null when it is already highlighted, so
 * the caller decides the new highlight and passes it back through that state. When both lists are
 * empty, only a placeholder section is shown.
 */
package app.calvozo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.components.WebLinkText
import app.extensions.applyIf as conditional
import app.storage.AppPreferences
import app.theme.AppColors
import app.theme.AppTypography
import app.util.isNotNullOrEmpty
import app.util2.UnitFormatter
import app.util2.localizedOrNull
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.ChmobRouteGrade
import ch.admin.swisstopo.app.shared.map.WinterChmobRoute
import ch.admin.swisstopo.app.shared.map.WinterRoute
import ch.admin.swisstopo.app.shared.map.WinterRouteGroup
import ch.admin.swisstopo.app.shared.map.WinterRouteType

/**
 * Entry point for the list. The caller owns `highlightedRouteId`. Its `value` is read inside each
 * card rather than here.
 */
@Composable
fun CalvoZoScreen(
    winterRouteGroups: List<WinterRouteGroup>,
    chmobRoutes: List<WinterChmobRoute>,
    onLinkClicked: (String) -> Unit,
    onCardClicked: (String?) -> Unit,
    highlightedRouteId: State<String?>
) {
    // The two `padding` calls stack: the top gets 15dp + 10dp = 25dp, the bottom 10dp and each
    // side 15dp. The nested-scroll interop connection lets this list take part in nested scrolling
    // with a View-based parent. The bottom content padding equals the navigation-bar inset, so the
    // last item can scroll clear of that bar.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 15.dp)
            .padding(horizontal = 15.dp, vertical = 10.dp)
            .nestedScroll(rememberNestedScrollInteropConnection()),
        contentPadding = WindowInsets.navigationBars.only(WindowInsetsSides.Bottom).asPaddingValues(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The placeholder shows only when both lists are empty. A non-empty group list whose
        // groups hold no routes still takes the `else` branch and shows bare group headings.
        if (winterRouteGroups.isEmpty() && chmobRoutes.isEmpty()) {
            item { CalvoZoNoInformation() }
        } else {
            // cards are only clickable when there is more than one route to choose from
            val hasMultipleRoutes = (chmobRoutes.size + winterRouteGroups.sumOf { it.routes.size }) > 1
            // Chmob routes always come before the groups. Each becomes its own lazy item.
            chmobRoutes.forEach { chmobRoute ->
                item {
                    ChmobWinterRouteSection(
                        chmobRoute,
                        hasMultipleRoutes,
                        onLinkClicked,
                        onCardClicked,
                        highlightedRouteId
                    )
                    // This spacer sits inside the item, so it adds to the list's 8dp `spacedBy`,
                    // making an 18dp gap between sections.
                    Spacer(modifier = Modifier.height(10.dp))
                }
            }
            // One lazy item per group. All of a group's cards are composed together as part of
            // that single item.
            winterRouteGroups.forEach { group ->
                item {
                    WinterRouteGroupSection(
                        group,
                        hasMultipleRoutes,
                        onLinkClicked,
                        onCardClicked,
                        highlightedRouteId
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                }
            }
        }
    }
}

/**
 * Draws a title and an optional route-number line above one coloured card. The card holds the
 * description, grade badge, statistics and an optional link. `onUrlClicked` receives a route id or
 * null, not a URL. URLs go to `onLinkClicked`.
 */
@Composable
private fun ChmobWinterRouteSection(
    chmobRoute: WinterChmobRoute,
    hasMultipleRoutes: Boolean,
    onLinkClicked: (String) -> Unit,
    onUrlClicked: (String?) -> Unit,
    highlightedRouteId: State<String?>
) {
    val isHighlighted = chmobRoute.routeId == highlightedRouteId.value
    Column {
        Text(
            text = chmobRoute.name,
            style = AppTypography.subtitle,
            color = AppColors.color01
        )
        // route number (if available)
        chmobRoute.routeNumber?.let { routeNumber ->
            Text(
                text = stringResource(R.string.winter_switzerland_mobility_route).replace("{ROUTE_ID}", routeNumber.toInt().toString()),
                style = AppTypography.small,
                color = AppColors.color10
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Order matters here. `clip` comes before `background` so the corners are rounded.
        // `clickable` comes after `clip` so the ripple stays inside the corners. `padding` comes
        // last so the padded area is also clickable. No bottom padding is given; the link text or
        // the spacer at the end of the card supplies that space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(4.dp))
                .background(if (isHighlighted) AppColors.color01 else AppColors.color06)
                .conditional(hasMultipleRoutes) {
                    // This is a toggle: clicking the highlighted card sends null to clear the
                    // highlight, and clicking any other card sends its own id.
                    clickable { onUrlClicked(if (isHighlighted) null else chmobRoute.routeId) }
                }
                .padding(start = 10.dp, top = 10.dp, end = 10.dp),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // route description (if available)
            chmobRoute.descriptionText?.let { description ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // The `when` has no `else` and covers every `WinterRouteType`, so a new enum
                    // value fails to compile here until it gets an icon.
                    val iconRes = when (chmobRoute.routeType) {
                        WinterRouteType.SKI_ROUTE -> R.drawable.ic_skitour
                        WinterRouteType.SCHNEESCHUH_ROUTE -> R.drawable.ic_snowshoe
                        WinterRouteType.WINTER_HIKING -> R.drawable.ic_wandern_frame_1
                    }
                    Icon(
                        painter = painterResource(iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = primaryColor(isHighlighted)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = description,
                        style = AppTypography.body,
                        color = secondaryColor(isHighlighted)
                    )
                }
            }
            // This gap is always added, even when there is no description above it.
            Spacer(modifier = Modifier.height(15.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // route difficulty (if available)
                val fitnessText = when (chmobRoute.grade) {
                    ChmobRouteGrade.EASY -> stringResource(R.string.schweizmobil_fitness_easy)
                    ChmobRouteGrade.MEDIUM -> stringResource(R.string.schweizmobil_fitness_medium)
                    ChmobRouteGrade.HARD -> stringResource(R.string.schweizmobil_fitness_hard)
                    // A missing grade yields no text, and the badge below is skipped.
                    null -> null
                }
                // The 10dp spacer after this block is still added when there is no badge, so the
                // statistics then start 10dp in from the card edge.
                if (fitnessText != null) {
                    // The badge is pinned to the top, while the rest of the row is centred
                    // vertically. This keeps it level with the first statistics line when several
                    // lines stack.
                    Surface(
                        modifier = Modifier.align(Alignment.Top),
                        shape = RoundedCornerShape(14.dp),
                        color = if (isHighlighted) {
                            AppColors.routeDifficultyHighlightBackgroundColor
                        } else {
                            AppColors.backgroundColor
                        }
                    ) {
                        Text(
                            text = fitnessText,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                            style = AppTypography.emphasized(AppTypography.caption).copy(color = primaryColor(isHighlighted))
                        )
                    }
                }
                Spacer(modifier = Modifier.width(10.dp))
                // route length, duration, elevation gain/descent (if available)
                val ascentText = chmobRoute.ascentAltitude?.let { altitude ->
                    UnitFormatter.formatElevation(LocalContext.current, altitude.toDouble(), true)
                }
                val descentText = chmobRoute.descentAltitude?.let { altitude ->
                    UnitFormatter.formatElevation(LocalContext.current, altitude.toDouble(), true)
                }
                // Only the distance follows this preference. The elevation formatting calls pass a
                // fixed `true` instead.
                val isMetric = AppPreferences.getInstance(LocalContext.current).isMetricMode
                // The length is scaled by 1000 before formatting, so 12.5 becomes 12500.0.
                val distanceText = chmobRoute.length?.let { length ->
                    UnitFormatter.formatDistance(LocalContext.current, length.toFloat() * 1000.0, isMetric)
                }
                // The duration is multiplied by 3600, so 1.5 becomes 5400.0 before formatting.
                val durationText = chmobRoute.durationForward?.let { duration ->
                    UnitFormatter.formatDuration(LocalContext.current, duration.toFloat() * 60.0 * 60.0)
                }
                // Only present values are joined. Distance and duration give "d · t", either one
                // alone gives just that value, and neither gives "". The empty summary line is
                // still composed.
                val summaryText = listOfNotNull(distanceText, durationText).joinToString(" · ")
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The ascent row is skipped when the text is null or empty. The descent row
                    // below is shown whenever its text is non-null.
                    if (ascentText.isNotNullOrEmpty()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                painter = painterResource(R.drawable.ic_ascent),
                                contentDescription = null,
                                modifier = Modifier.padding(end = 4.dp),
                                tint = secondaryColor(isHighlighted)
                            )
                            // `orEmpty` hands `Text` a non-null String, because the check above is
                            // a separate extension call.
                            Text(
                                text = ascentText.orEmpty(),
                                style = AppTypography.small,
                                color = secondaryColor(isHighlighted)
                            )
                        }
                    }
                    descentText?.let {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                painter = painterResource(R.drawable.ic_descent),
                                contentDescription = null,
                                modifier = Modifier.padding(end = 4.dp),
                                tint = secondaryColor(isHighlighted)
                            )
                            Text(
                                text = it,
                                style = AppTypography.small,
                                color = secondaryColor(isHighlighted)
                            )
                        }
                    }
                    Text(text = summaryText, style = AppTypography.small, color = secondaryColor(isHighlighted))
                }
            }
            // link to schweizmobil route
            val switzerlandMobilityUrl = chmobRoute.switzerlandMobilityURL?.localizedOrNull
            if (switzerlandMobilityUrl != null) {
                WebLinkText(
                    text = stringResource(R.string.schweizmobil_link),
                    icon = R.drawable.ic_link_ext,
                    textStyle = AppTypography.small,
                    color = primaryColor(isHighlighted),
                    iconTint = primaryColor(isHighlighted),
                    contentPadding = PaddingValues(0.dp),
                    onClick = { onLinkClicked(switzerlandMobilityUrl) }
                )
            } else {
                Spacer(modifier = Modifier.height(10.dp))
            }
        }
    }
}

/**
 * Draws one group heading, an optional altitude line and a 10dp-spaced column of route cards. The
 * group's flags, callbacks and highlight state are passed unchanged to each card.
 */
@Composable
private fun WinterRouteGroupSection(
    group: WinterRouteGroup,
    hasMultipleRoutes: Boolean,
    onLinkClicked: (String) -> Unit,
    onUrlClicked: (String?) -> Unit,
    highlightedRouteId: State<String?>
) {
    Column {
        // A target name equal to "no_data" in any letter case is treated as missing. The localized
        // "no route information" text is shown in its place.
        val targetName = group.targetName.takeUnless { it.equals("no_data", ignoreCase = true) }
        Text(
            text = targetName ?: stringResource(R.string.routedetail_no_route_information),
            style = AppTypography.subtitle,
            color = AppColors.color01
        )
        group.targetAltitude?.let { altitude ->
            Text(
                text = UnitFormatter.formatAltitude(LocalContext.current, altitude.toDouble(), true).toString(),
                style = AppTypography.small,
                color = AppColors.color10
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            group.routes.forEach { route ->
                WinterRouteCard(route, hasMultipleRoutes, onLinkClicked, onUrlClicked, highlightedRouteId)
            }
        }
    }
}

/**
 * Draws one route card. It shows an icon and name, a difficulty badge, ascent and descent
 * summaries in a wrapping row, an optional SAC portal link with a fee note, and a source line.
 * Clicking toggles the highlight in the same way as the chmob card. The opt-in is needed for
 * `FlowRow`.
 */
@Composable
@OptIn(ExperimentalLayoutApi::class)
private fun WinterRouteCard(
    route: WinterRoute,
    hasMultipleRoutes: Boolean,
    onLinkClicked: (String) -> Unit,
    onUrlClicked: (String?) -> Unit,
    highlightedRouteId: State<String?>
) {
    val isHighlighted = route.routeId == highlightedRouteId.value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .background(if (isHighlighted) AppColors.color01 else AppColors.color06)
            .conditional(hasMultipleRoutes) {
                clickable { onUrlClicked(if (isHighlighted) null else route.routeId) }
            }
            .padding(start = 10.dp, top = 10.dp, end = 10.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // When there is no name, or no localized form of it, the card falls back to the "no route
        // information" string.
        val name = route.name?.localizedOrNull
            ?: stringResource(R.string.routedetail_no_route_information)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // The `when` is exhaustive over `WinterRouteType`, like the one in the chmob section,
            // but it uses a different hiking icon.
            val iconRes = when (route.routeType) {
                WinterRouteType.SKI_ROUTE -> R.drawable.ic_skitour
                WinterRouteType.SCHNEESCHUH_ROUTE -> R.drawable.ic_snowshoe
                WinterRouteType.WINTER_HIKING -> R.drawable.ic_wandern
            }
            // No size is given, so the icon draws at its drawable's own size rather than the 24dp
            // used in the chmob card.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier,
                tint = primaryColor(isHighlighted)
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = name,
                style = AppTypography.body,
                color = secondaryColor(isHighlighted)
            )
        }
        // Each summary joins the time label and the formatted elevation with a space. For example,
        // a label "2h" and an elevation "+800 m" give "2h +800 m". When both are null the summary
        // is "".
        val difficulty = route.difficulty?.localizedOrNull
        val ascentText = route.ascentTimeLabel
        val ascentAltitudeText = route.ascentAltitude?.let { altitude ->
            UnitFormatter.formatElevation(LocalContext.current, altitude.toDouble(), true)
        }
        val ascentSummary = listOfNotNull(ascentText, ascentAltitudeText).joinToString(" ")
        val descentText = route.descentTimeLabel
        val descentAltitudeText = route.descentAltitude?.let { altitude ->
            UnitFormatter.formatElevation(LocalContext.current, altitude.toDouble(), true)
        }
        val descentSummary = listOfNotNull(descentText, descentAltitudeText).joinToString(" ")
        // The 15dp gap appears only when the statistics row has something to show. The row itself
        // is composed either way.
        if (difficulty.isNotNullOrEmpty() || ascentSummary.isNotEmpty() || descentSummary.isNotEmpty()) {
            Spacer(modifier = Modifier.height(15.dp))
        }

        Row(modifier = Modifier.fillMaxWidth()) {
            difficulty?.let { text ->
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = if (isHighlighted) {
                        AppColors.routeDifficultyHighlightBackgroundColor
                    } else {
                        AppColors.backgroundColor
                    }
                ) {
                    Text(
                        text = text,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                        style = AppTypography.emphasized(AppTypography.caption).copy(color = primaryColor(isHighlighted))
                    )
                }
            }
            // This spacer is added even without a difficulty badge, so the summaries are then
            // indented by 10dp.
            Spacer(modifier = Modifier.width(10.dp))
            // Weight 1 gives the flow row the width left after the badge. When ascent, separator
            // and descent don't fit on one line, they wrap onto further lines with a 4dp gap
            // between them.
            FlowRow(
                modifier = Modifier.weight(1F),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                if (ascentSummary.isNotEmpty()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(R.drawable.ic_ascent),
                            contentDescription = null,
                            modifier = Modifier.padding(end = 4.dp),
                            tint = secondaryColor(isHighlighted)
                        )
                        Text(
                            text = ascentSummary,
                            style = AppTypography.small,
                            color = secondaryColor(isHighlighted)
                        )
                    }
                }

                // The middle dot appears only when both summaries are present, so a lone summary
                // never has a stray separator.
                if (ascentSummary.isNotEmpty() && descentSummary.isNotEmpty()) {
                    Text(
                        text = "·",
                        style = AppTypography.small,
                        color = secondaryColor(isHighlighted),
                        modifier = Modifier.padding(horizontal = 10.dp)
                    )
                }

                if (descentSummary.isNotEmpty()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(R.drawable.ic_descent),
                            contentDescription = null,
                            modifier = Modifier.padding(end = 4.dp),
                            tint = secondaryColor(isHighlighted)
                        )
                        Text(
                            text = descentSummary,
                            style = AppTypography.small,
                            color = secondaryColor(isHighlighted)
                        )
                    }
                }
            }
        }
        // The SAC portal link is the only one with `showFee = true`. It gets a 10dp gap above it.
        val sacUrl = route.urlSac?.localizedOrNull
        if (sacUrl != null) {
            Spacer(modifier = Modifier.height(10.dp))
            WinterRouteSourceLink(
                source = stringResource(R.string.ski_routes_sac_tourenportal_link),
                url = sacUrl,
                isHighlighted = isHighlighted,
                showFee = true,
                onUrlClicked = onLinkClicked
            )
        }
        val routeSource = route.source
        val routeUrl = route.sourceUrl
        // swisstopo routes get no source section
        if (routeSource == "swisstopo") {
            return
        }
        // The spacing depends on whether the SAC link is present. With it, there is no top gap
        // (the SAC link already added one) and a 5dp gap below. Without it, there is 10dp above
        // and 10dp below.
        if (routeSource != null && routeUrl != null) {
            if (sacUrl == null) {
                Spacer(modifier = Modifier.height(10.dp))
            }
            WinterRouteSourceLink(
                source = routeSource,
                url = routeUrl,
                isHighlighted = isHighlighted,
                showFee = false,
                onUrlClicked = onLinkClicked
            )
            Spacer(modifier = Modifier.height(if (sacUrl != null) 5.dp else 10.dp))
        } else if (routeSource != null) {
            // A source without a URL is shown as plain text. No colour is passed, so this line
            // does not switch colours with the highlight the way the other card texts do. When
            // there is no source at all, nothing is added below the earlier content.
            Text(
                text = routeSource,
                style = AppTypography.small,
                modifier = Modifier.padding(bottom = 10.dp)
            )
        }
    }
}

/**
 * Lays out a label, the clickable source name and an optional fee note in one 4dp-spaced row, each
 * centred vertically. A click passes `url` to `onUrlClicked`. Both callers set `showFee`
 * explicitly.
 */
@Composable
private fun WinterRouteSourceLink(
    source: String,
    url: String,
    isHighlighted: Boolean,
    showFee: Boolean = false,
    onUrlClicked: (String) -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = stringResource(R.string.ski_routes_source_label),
            modifier = Modifier.align(Alignment.CenterVertically),
            style = AppTypography.small,
            color = secondaryColor(isHighlighted)
        )
        // `maxLines = Int.MAX_VALUE` lets a long source name wrap over as many lines as it needs
        // instead of being cut off.
        WebLinkText(
            text = source,
            modifier = Modifier.align(Alignment.CenterVertically),
            icon = R.drawable.ic_link_ext,
            textStyle = AppTypography.small,
            color = primaryColor(isHighlighted),
            iconTint = primaryColor(isHighlighted),
            maxLines = Int.MAX_VALUE,
            contentPadding = PaddingValues(0.dp),
            onClick = { onUrlClicked(url) }
        )
        if (showFee) {
            // Automatic hyphenation lets the fee note break inside words when it wraps in the
            // space left by the label and link.
            Text(
                text = stringResource(R.string.ski_routes_sac_warning_fee),
                modifier = Modifier.align(Alignment.CenterVertically).padding(vertical = 4.dp),
                style = AppTypography.small.copy(hyphens = Hyphens.Auto),
                color = secondaryColor(isHighlighted)
            )
        }
    }
}

/**
 * Placeholder section shown only when both input lists are empty. It has a title and a centred
 * message in a rounded box.
 */
@Composable
private fun CalvoZoNoInformation() {
    Column {
        Text(
            stringResource(R.string.ski_routes_no_information_available_title),
            style = AppTypography.title,
            color = AppColors.color01
        )
        Spacer(modifier = Modifier.height(10.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = AppColors.color06,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 15.dp, vertical = 10.dp)
        ) {
            Text(
                stringResource(R.string.ski_routes_no_information_available_text),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = AppTypography.caption,
            )
        }
    }
}

/**
 * For secondary texts and icons: white on a highlighted card, because the highlighted background
 * is `AppColors.color01`, and `color10` otherwise.
 */
private fun secondaryColor(isHighlighted: Boolean): Color {
    if (isHighlighted) {
        return Color.White
    }
    return AppColors.color10
}

/**
 * Returns `AppColors.color01` on a plain card. On a highlighted card that same colour is the
 * background, so white is returned instead to keep the content visible.
 */
private fun primaryColor(isHighlighted: Boolean): Color {
    if (isHighlighted) {
        return Color.White
    }
    return AppColors.color01
}
