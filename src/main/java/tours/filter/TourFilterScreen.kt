/*
 * Builds a Compose filter sheet for tours: a titled, scrollable list with a discipline picker,
 * four range sliders (duration, distance, ascent, descent) and a tag chooser. All current values
 * come in as State objects read during composition. Every user change goes back out through the
 * setTourFilter, removeTourFilter and setTagFilter callbacks rather than being stored here, so the
 * caller owns the filter state and the sheet recomposes when that state changes. The four range
 * sections share RangeFilterSection, which keeps only the live slider positions locally and drops
 * a filter whenever its range returns to the full bounds. Tag draws the chip used by the tag
 * chooser.
 */
package tours.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourType
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.theme.withBlue
import app.ui.transit.DiscreteRangeSlider
import app.mapping.iconId
import app.mapping.isValid

/**
 * Root of the sheet. It only lays out sections and passes each one the callbacks and State holders
 * it needs, so the order of items here is the order on screen.
 */
@Composable
fun TourFilterScreen(
    setTourFilter: (TourFilter) -> Unit,
    removeTourFilter: (TourFilterKey) -> Unit,
    setTagFilter: (String, Boolean) -> Unit,
    tourFilters: State<FilterViewState>,
    tags: State<Map<String, Boolean>>,
    availableTourTypes: State<List<TourType>>,
    footerHeightPx: State<Int>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
    ) {
        // Title
        Box(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = stringResource(R.string.tour_filter_sheet_title).uppercase(),
                modifier = Modifier.align(Alignment.Center),
                style = SwisstopoTypography.withRed(SwisstopoTypography.headline)
            )
        }

        // 30dp space under the title
        Spacer(modifier = Modifier.height(30.dp))

        // Scrollable content
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .nestedScroll(rememberNestedScrollInteropConnection()),
            // Add content padding for items at the bottom
            contentPadding = PaddingValues(
                bottom = with(LocalDensity.current) { footerHeightPx.value.toDp() } + 20.dp
            )
        ) {
            // Each section and spacer is its own lazy item, so a section is composed only when it
            // scrolls into view.
            item {
                DisciplineSection(setTourFilter, removeTourFilter, tourFilters, availableTourTypes)
            }
            item {
                Spacer(modifier = Modifier.height(20.dp))
            }
            item {
                DurationSection(setTourFilter, removeTourFilter, tourFilters)
            }
            item {
                Spacer(modifier = Modifier.height(20.dp))
            }
            item {
                DistanceSection(setTourFilter, removeTourFilter, tourFilters)
            }
            item {
                Spacer(modifier = Modifier.height(20.dp))
            }
            item {
                AscentSection(setTourFilter, removeTourFilter, tourFilters)
            }
            item {
                Spacer(modifier = Modifier.height(20.dp))
            }
            item {
                DescentSection(setTourFilter, removeTourFilter, tourFilters)
            }
            item {
                Spacer(modifier = Modifier.height(20.dp))
            }
            item {
                TagsSection(setTagFilter, tags)
            }
        }
    }
}


@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TagsSection(
    setTagFilter: (String, Boolean) -> Unit,
    tags: State<Map<String, Boolean>>
) {
    // An empty tag map renders nothing, not even the heading, so the sheet shows no empty tag
    // block.
    if (tags.value.isEmpty()) return

    Text(
        text = stringResource(R.string.tags_title),
        style = SwisstopoTypography.body,
    )
    Spacer(modifier = Modifier.height(10.dp))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Chips appear in the map's iteration order. Each click sends the opposite of the chip's
        // current flag and leaves the new value to come back through tags.
        for ((tag, selected) in tags.value) {
            Tag(
                tag = tag,
                selected = selected,
                enabled = true,
                onClick = {
                    setTagFilter(tag, !selected)
                },
            )
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DisciplineSection(
    setTourFilter: (TourFilter) -> Unit,
    removeTourFilter: (TourFilterKey) -> Unit,
    tourFilters: State<FilterViewState>,
    tours: State<List<TourType>>
) {
    // A missing filter, or one that is not a TourTypeFilter, counts as no disciplines selected.
    val typeFilter = tourFilters.value.filters[TourFilterKey.DISCIPLINE] as? TourTypeFilter
    val discipline: Set<TourType> = typeFilter?.types ?: emptySet()
    val disciplines = listOf(
        TourType.HIKE,
        TourType.BICYCLE,
        TourType.MOUNTAINBIKE,
        TourType.SKI_TOURING,
        TourType.SNOWSHOE,
        TourType.RECORDED_TOUR
    )
    Text(
        text = stringResource(R.string.filter_discipline_title),
        style = SwisstopoTypography.body,
    )
    Spacer(modifier = Modifier.height(10.dp))

    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Only types that pass isValid are drawn, so the fixed list above is an upper bound on
        // what the user sees.
        disciplines.filter { it.isValid() }.forEach { type ->
            val iconRes = if (type.iconId() == R.drawable.ic_wandern) {
                R.drawable.ic_wandern_frame_1
            } else {
                type.iconId()
            }
            val selected = discipline.contains(type)
            // A discipline is clickable only if it appears in availableTourTypes. A selected type
            // still gets the white tint, because the selected check is made before the disabled
            // one.
            val enabled = tours.value.contains(type)
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable(enabled = enabled, onClick = {
                        val update = if (selected) discipline - type else discipline + type
                        if (update.isEmpty()) removeTourFilter(TourFilterKey.DISCIPLINE)
                        else setTourFilter(TourTypeFilter(update))
                    })
                    .background(if (selected) SwisstopoColors.getColor01() else SwisstopoColors.getColor04())
                    .padding(10.dp)
                    .size(24.dp),
                tint = if (selected) Color.White else if (!enabled) SwisstopoColors.getColor14() else SwisstopoColors.getColor01(),
            )
        }
    }
}

@Composable
fun DistanceSection(
    setTourFilter: (TourFilter) -> Unit,
    removeTourFilter: (TourFilterKey) -> Unit,
    tourFilters: State<FilterViewState>
) {
    // Distance values are divided by distanceStep for display, and the same value is used as the
    // slider step.
    RangeFilterSection(
        setTourFilter = setTourFilter,
        removeTourFilter = removeTourFilter,
        tourFilters = tourFilters,
        type = TourFilterKey.DISTANCE,
        unit = tourFilters.value.distanceStep.toFloat(),
        title = R.string.filter_distance_title,
        icon = R.drawable.ic_distance_10px,
        rangeSuffix = "km",
    )
}

@Composable
fun DurationSection(
    setTourFilter: (TourFilter) -> Unit,
    removeTourFilter: (TourFilterKey) -> Unit,
    tourFilters: State<FilterViewState>
) {
    // Duration works like distance, with durationStep as both the display divisor and the slider
    // step.
    RangeFilterSection(
        setTourFilter = setTourFilter,
        removeTourFilter = removeTourFilter,
        tourFilters = tourFilters,
        type = TourFilterKey.DURATION,
        unit = tourFilters.value.durationStep.toFloat(),
        title = R.string.filter_duration_title,
        icon = R.drawable.ic_time_10px,
        rangeSuffix = "h",
    )
}

@Composable
fun AscentSection(
    setTourFilter: (TourFilter) -> Unit,
    removeTourFilter: (TourFilterKey) -> Unit,
    tourFilters: State<FilterViewState>
) {
    // Ascent shows raw values (unit 1), but the slider moves in elevationStep increments. For
    // example, with a step of 100 the handles snap to 0, 100, 200 and so on, and each value shows
    // unchanged with "m".
    RangeFilterSection(
        setTourFilter = setTourFilter,
        removeTourFilter = removeTourFilter,
        tourFilters = tourFilters,
        type = TourFilterKey.ASCENT,
        unit = 1f,
        title = R.string.filter_sort_option_ascent,
        icon = R.drawable.ic_ascent_10px,
        rangeSuffix = "m",
        step = tourFilters.value.elevationStep.toFloat(),
    )
}

@Composable
fun DescentSection(
    setTourFilter: (TourFilter) -> Unit,
    removeTourFilter: (TourFilterKey) -> Unit,
    tourFilters: State<FilterViewState>
) {
    // Descent mirrors ascent, but its upper bound is maxElevationLoss.
    RangeFilterSection(
        setTourFilter = setTourFilter,
        removeTourFilter = removeTourFilter,
        tourFilters = tourFilters,
        type = TourFilterKey.DESCENT,
        unit = 1f,
        title = R.string.filter_sort_option_descent,
        icon = R.drawable.ic_descent_10px,
        rangeSuffix = "m",
        step = tourFilters.value.elevationStep.toFloat(),
    )
}

/**
 * unit is the divisor applied before showing a value, and step is the slider increment, which
 * defaults to unit. For example, with unit 1000 a stored lower value of 2500 shows as 2, because
 * the division result is truncated by toInt.
 */
@Composable
fun RangeFilterSection(
    setTourFilter: (TourFilter) -> Unit,
    removeTourFilter: (TourFilterKey) -> Unit,
    tourFilters: State<FilterViewState>,
    type: TourFilterKey,
    unit: Float,
    title: Int,
    icon: Int,
    rangeSuffix: String,
    step: Float = unit
) {
    // A stored filter of another class is ignored, and the full range is shown in its place.
    val filter = tourFilters.value.filters[type] as? RangeTourFilter
    // Every range starts at 0. Only the upper bound comes from the view state, chosen by the
    // filter key.
    val (min, max) = when (type) {
        TourFilterKey.DISTANCE -> Pair(0.0, tourFilters.value.maxDistance)
        TourFilterKey.DURATION -> Pair(0.0, tourFilters.value.maxDuration)
        TourFilterKey.ASCENT -> Pair(0.0, tourFilters.value.maxElevationGain)
        TourFilterKey.DESCENT -> Pair(0.0, tourFilters.value.maxElevationLoss)
        else -> throw IllegalArgumentException("Invalid filter type for RangeFilterSection: $type")
    }
    // remember is keyed on the stored filter and the bounds, so changes to the stored filter or to
    // the maximum reset these start values.
    var rangeLower by remember(filter, min, max) { mutableDoubleStateOf(filter?.minValue ?: min) }
    // If there is no stored filter, the handles sit at the bounds. For example, with maxDistance
    // 20000 the initial range is 0 to 20000.
    var rangeUpper by remember(filter, min, max) { mutableDoubleStateOf(filter?.maxValue ?: max) }
    // true while the selected range covers the whole available range
    var rangeEdited by remember(filter, min, max) {
        // The initial value is read from the two states just created, so it matches the stored
        // filter or the bounds.
        mutableStateOf(rangeLower == min && rangeUpper == max)
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = stringResource(title),
            style = SwisstopoTypography.body
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                tint = if (rangeEdited) SwisstopoColors.getColor10() else SwisstopoColors.getColor01(),
            )
            Text(
                text = "${(rangeLower / unit).toInt()} - ${(rangeUpper / unit).toInt()} $rangeSuffix",
                style = if (rangeEdited) SwisstopoTypography.title2 else SwisstopoTypography.body.withBlue()
            )
            // The clear icon appears only when the range has been narrowed. Clicking it removes
            // the stored filter and also resets the local values at once, so the header and slider
            // reset without waiting for the caller.
            if (!rangeEdited) Icon(
                painter = painterResource(R.drawable.ic_input_field_clear),
                contentDescription = null,
                tint = SwisstopoColors.getColor01(),
                modifier = Modifier.clickable(onClick = {
                    removeTourFilter(type)
                    rangeLower = min
                    rangeUpper = max
                    rangeEdited = true
                })
            )
        }
    }

    Spacer(modifier = Modifier.height(10.dp))
    DiscreteRangeSlider(
        color = SwisstopoColors.getColor01(),
        minValue = min.toFloat(),
        maxValue = max.toFloat(),
        step = step,
        startValue = rangeLower.toFloat(),
        endValue = rangeUpper.toFloat(),
        onRangeChanged = { _, lower, upper ->
            rangeEdited = lower == min.toFloat() && upper == max.toFloat()
            if (rangeEdited) {
                removeTourFilter(type)
            } else {
                // The stored filter records unit, not the slider step, as its step, along with the
                // suffix. For ascent this stores 1 even when the slider snaps in elevationStep
                // increments.
                setTourFilter(
                    RangeTourFilter(
                        minValue = lower.toDouble(),
                        maxValue = upper.toDouble(),
                        step = unit.toDouble(),
                        unit = rangeSuffix,
                        filterType = type
                    )
                )
            }
            rangeLower = lower.toDouble()
            rangeUpper = upper.toDouble()
        }
    )
}

/**
 * Chip with a 4dp rounded border. When selected it is filled with the content color and drawn in
 * white, and when disabled it uses the grey color14 for border, text and icon.
 */
@Composable
fun Tag(
    tag: String,
    selected: Boolean,
    showClose: Boolean = false,
    enabled: Boolean,
    iconRes: Int? = null,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(4.dp)
    val contentColor = if (enabled) SwisstopoColors.getColor01() else SwisstopoColors.getColor14()
    // The clip comes before clickable, so the press ripple stays inside the rounded corners. The
    // background comes after, so it fills the same clipped shape.
    Box(
        modifier = Modifier
            .clip(shape)
            .clickable(enabled = enabled, onClick = onClick)
            .background(if (selected) contentColor else Color.White)
            .border(2.dp, contentColor, shape)
            .padding(10.dp, 5.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (iconRes != null) {
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    tint = if (selected) Color.White else contentColor,
                    modifier = Modifier.padding(end = 4.dp)
                )
            }
            Text(
                text = tag,
                color = if (selected) Color.White else contentColor,
                style = SwisstopoTypography.caption,
            )
            // The optional close icon is always tinted white and sits 5dp after the text.
            if (showClose) Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.padding(start = 5.dp)
            )
        }
    }
}
