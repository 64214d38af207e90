/*
 * Renders a station panel: a header with the station name, a subtitle and an optional distance,
 * then an action row with an open-in-SBB button and an optional routing button, a divider, and an
 * endless departure list fed by a DepartureDataSource. The list gets its rows and its loading,
 * empty and error states as composable slots, and each error slot calls retryLoading on that same
 * data source. The header passes its measured height out through onHeaderMeasured. Distance and
 * routing arrive as State objects, so reading their values here makes the screen recompose when
 * they change.
 */
package app.publictransport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.progressSemantics
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.departures.DepartureDataSource
import app.endless.StationDeparturesList
import app.extensions.formatDuration
import app.retrofit.cron.ResourceState
import app.storage.AppPreferences
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.theme.withBold
import app.tour.sections.RoutingSummaryViewState
import app.tour.sections.ShortestType
import ui.departure.DefaultDeparture
import app.ui.transit.ErrorComposable
import app.ui.transit.PrimaryButton
import app.ui.transit.SecondaryButton
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import ch.admin.swisstopo.poi.data.PoiMetadata
import ch.ubique.priratec.sdk.core.model.DepartureSection
import measure.measureHeight
import transport.mapping.MarkerMapper
import transport.mapping.TransportIconMapper

/**
 * Station header with the SBB and routing actions above the list of departures of the station.
 */
@Composable
fun StationDeparturesScreen(
    stationName: String,
    distanceToStation: State<Float?>,
    metadata: PoiMetadata?,
    stationDeparturesHandler: DepartureDataSource,
    onOpenSbbClicked: () -> Unit,
    onDepartureClicked: (DepartureSection) -> Unit,
    onHeaderMeasured: (Int) -> Unit,
    routingState: State<ResourceState<RoutingSummaryViewState>>,
    showRouting: Boolean,
    onRoutingClicked: () -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The language key from string resources chooses which language of the POI metadata
        // becomes the subtitle; when metadata or its poi is null, the subtitle is null and the
        // header uses its default text.
        val languageKey = stringResource(R.string.language_key)
        StationHeader(
            title = stationName,
            subtitle = metadata?.poi?.getByLanguage(languageKey),
            distance = distanceToStation.value,
            onHeaderMeasured = onHeaderMeasured
        )
        Spacer(Modifier.height(10.dp))
        // With Arrangement.End the buttons sit at the right edge, so when showRouting is false the
        // SBB button alone stays right-aligned.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            SecondaryButton(
                text = stringResource(R.string.public_transport_poi_open_in_sbb_app),
                iconRes = R.drawable.ic_link_ext,
                onClick = onOpenSbbClicked
            )
            if (showRouting) {
                // The routing data is null until a summary has loaded. In that case, or when no
                // duration label is produced, the placeholder string below is shown instead.
                // The summary's durations are seconds; formatDuration takes milliseconds.
                val durationLabel = routingState.value.getDataOrNull()?.shortestDuration?.times(1000)?.formatDuration()
                val label = durationLabel ?: stringResource(R.string.routing_button_label_placeholder)
                // Until a summary has loaded, the button shows the walking icon, the same drawable
                // that WALKING maps to below.
                val icon = routingState.value.getDataOrNull()?.shortestType?.iconRes ?: R.drawable.ic_fussweg
                PrimaryButton(
                    text = label,
                    iconRes = icon,
                    onClick = onRoutingClicked
                )
            }
        }
        // The spacer, divider and header together take a fixed height above the list.
        Spacer(Modifier.height(10.dp))
        Divider(
            modifier = Modifier.padding(horizontal = 20.dp),
            thickness = 1.dp,
            color = SwisstopoColors.color04
        )
        // weight(1f) gives the list all the column height left after the header, buttons and
        // divider. The interop nested-scroll connection lets the list's scrolling take part in
        // nested scrolling with an enclosing View-system parent. Both loadingErrorContent and
        // errorContent show the same error texts and retry through stationDeparturesHandler.
        StationDeparturesList(
            modifier = Modifier
                .nestedScroll(rememberNestedScrollInteropConnection())
                .weight(1f),
            itemProvider = stationDeparturesHandler,
            endless = true,
            iconMapper = TransportIconMapper,
            operatingDaysContent = StationDeparturesScreenSingletons.operatingDaysItem,
            dateHeaderContent = StationDeparturesScreenSingletons.dateHeaderItem,
            dayWithoutDeparturesContent = StationDeparturesScreenSingletons.dayWithoutDeparturesItem,
            loadingErrorContent = {
                ErrorComposable(
                    title = stringResource(R.string.public_transport_poi_loading_error_title),
                    description = stringResource(R.string.public_transport_poi_loading_error_text),
                    buttonText = stringResource(R.string.try_again),
                    onClick = stationDeparturesHandler::retryLoading
                )
            },
            loadingContent = { LoadingIndicator() },
            emptyContent = { StationEmptyDepartures() },
            departureContent = { departure, iconProvider, resProvider ->
                DefaultDeparture(
                    departure = departure.departure,
                    iconProvider = iconProvider,
                    resProvider = resProvider,
                    modifier = Modifier.padding(horizontal = 20.dp),
                    textColor = SwisstopoColors.color11,
                    clickableColor = SwisstopoColors.color11,
                    departureStyle = SwisstopoTypography.title2.withBold(),
                    cancelledTrainInBold = false,
                    platformEvaluationStyle = SwisstopoTypography.title2.withBold(),
                    tripHeadsignStyle = SwisstopoTypography.title2,
                    viaStyle = SwisstopoTypography.body,
                    assessmentsStyle = SwisstopoTypography.title2.withBold(),
                    markerMapper = MarkerMapper,
                    assessmentsStylePlus = SwisstopoTypography.withDarkGrey(SwisstopoTypography.small.withBold()),
                    assessmentsStyleMinus = SwisstopoTypography.withRed(SwisstopoTypography.small.withBold()),
                    onItemClicked = onDepartureClicked
                )
            },
            errorContent = { LoadingError(stationDeparturesHandler) }
        )
    }
}

/**
 * Shows the station name and one combined info line, and reports the column's measured height to
 * onHeaderMeasured.
 */
@Composable
private fun StationHeader(
    title: String,
    subtitle: String?,
    distance: Float?,
    onHeaderMeasured: (Int) -> Unit
) {
    // The padding is horizontal only, so it does not change the height that measureHeight reports.
    Column(
        modifier = Modifier
            .padding(horizontal = 15.dp)
            .measureHeight { onHeaderMeasured(it) },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            style = SwisstopoTypography.withBlue(SwisstopoTypography.subtitle)
        )
        val context = LocalContext.current
        // With no distance, formattedDistance stays null and is dropped from the info line. Metric
        // or imperial units come from AppPreferences and are read on each recomposition.
        val formattedDistance = distance?.let {
            UnitFormatter.formatDistance(
                context,
                it.toDouble(),
                AppPreferences.getInstance(context).isMetricMode
            )
        }
        // header is never null, because a missing subtitle falls back to the default header
        // string.
        val header = subtitle ?: stringResource(R.string.public_transport_header_subtitle)
        // listOfNotNull drops a missing distance, so the line is either "header · distance" or
        // just the header with no trailing separator.
        val lineToDisplay = listOfNotNull(header, formattedDistance).joinToString(" · ")
        Text(
            text = lineToDisplay,
            style = SwisstopoTypography.title2
        )
        // This spacer is inside the measured column, so its 10 dp count in the height passed to
        // onHeaderMeasured.
        Spacer(Modifier.height(10.dp))
    }
}

/**
 * Centered full-width message used as the list's emptyContent when the station has no departures
 * to show.
 */
@Composable
internal fun StationEmptyDepartures() {
    Text(
        text = stringResource(R.string.public_transport_poi_no_departures),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 20.dp),
        style = SwisstopoTypography.title2,
        textAlign = TextAlign.Center
    )
}

/**
 * A full-width box centers a 50 dp spinner with 20 dp vertical padding; it is the list's
 * loadingContent.
 */
@Composable
internal fun LoadingIndicator() {

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // progressSemantics marks the spinner as indeterminate progress for accessibility
        // services.
        CircularProgressIndicator(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .size(50.dp)
                .progressSemantics()
        )
    }
}

/**
 * Error state used for the list's errorContent; its button calls retryLoading on the data source
 * passed in as dateTimeUtils.
 */
@Composable
private fun LoadingError(dateTimeUtils: DepartureDataSource) {
    ErrorComposable(
        title = stringResource(R.string.public_transport_poi_loading_error_title),
        description = stringResource(R.string.public_transport_poi_loading_error_text),
        buttonText = stringResource(R.string.try_again),
        onClick = dateTimeUtils::retryLoading
    )
}

/** Icon of the faster way in the routing button. */
private val ShortestType.iconRes: Int
    get() = when (this) {
        // The when is exhaustive over ShortestType, so adding a constant stops this from compiling
        // until it is given an icon.
        ShortestType.WALKING -> R.drawable.ic_fussweg
        ShortestType.PUBLIC_TRANSPORT -> R.drawable.ic_train
    }
