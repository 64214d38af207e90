/*
 * Builds the detail section for a point of interest from static station data, live status data,
 * opening hours, departures, a description, technical figures and contact data. The public
 * GarrinorPoiDetailContent joins each station in bergbahnenDetails with its live status from
 * bergbahnenState into a derived list of GarrinorFacility. It then hands that list, the hours text
 * and the stats to the private overload, which draws the sections in a fixed order. A divider goes
 * before the hours, departures and stats sections only when an earlier section has been drawn. The
 * departures section shows at most three rows and offers a button for the full list once it has
 * drawn a date or departure row.
 */
package poi.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import ch.admin.swisstopo.garrinor.data.GarrinorStatusList
import ch.admin.swisstopo.poi.data.GarrinorPoiDetails
import ch.admin.swisstopo.poi.data.InformationPoiDetails
import facility.status.GarrinorStatusType
import facility.status.getStatusColor
import facility.status.getStatusIconId
import app.departures.DepartureDataSource
import app.endless.StationDeparturesList
import app.extensions.formatTime
import app.extensions.zurichZone
import app.extensions.parseColorAsLong
import app.hours.OperatingHoursFormat
import app.retrofit.cron.ResourceState
import app.services.TransportIconMapper as ServicesTransportIconMapper
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.transport.model.GarrinorFacility
import app.transport.model.GarrinorStats
import app.ui.transit.ErrorComposable
import app.ui.transit.PrimaryButton
import ui.departure.DefaultCurrentlyNoDepartures
import ui.departure.DefaultTimetableNotAvailable
import ui.departure.dateHeader
import ui.departure.dayWithoutDeparture
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Draws one facility as a row: the status icon, then the transport icon tinted with the status
 * colour, then the name in the same colour. Status therefore shows through both the icon and the
 * colour.
 */
@Composable
private fun GarrinorFacilityDetails(facility: GarrinorFacility) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            imageVector = ImageVector.vectorResource(facility.status.getStatusIconId()),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(10.dp))
        // When getIconId returns null, a Spacer of the same 20dp size takes the icon's place, so
        // names stay lined up with rows that have an icon.
        facility.transportType.getIconId()?.let { iconRes ->
            Icon(
                imageVector = ImageVector.vectorResource(iconRes),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp),
                tint = facility.status.getStatusColor()
            )
        } ?: Spacer(modifier = Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = facility.getDisplayName(LocalContext.current),
            color = facility.status.getStatusColor(),
            style = SwisstopoTypography.title2,
        )
    }
}

/**
 * Draws the facility status block: a title, one row per facility, and a right-aligned last-update
 * line.
 */
@Composable
private fun GarrinorFacilityList(
    facilities: State<List<GarrinorFacility>?>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Column is inline, so this return leaves GarrinorFacilityList itself. A null list draws
        // nothing, not even the title. An empty list still draws the title but no timestamp. The
        // caller applies the same null test to decide whether the next section gets a divider.
        val facilities = facilities.value ?: return
        Text(
            text = stringResource(R.string.poi_garrinor_facilities_status_title),
            style = SwisstopoTypography.button,
            color = SwisstopoColors.color10,
        )
        facilities.forEach {
            GarrinorFacilityDetails(it)
        }

        // Add last update timestamp
        if (facilities.isNotEmpty()) {
            // The timestamp comes only from the last facility in the list. If that entry has a
            // null lastUpdatedAt, no update line is drawn, even when earlier entries have a time.
            val lastUpdate = facilities.last().lastUpdatedAt
            // Keyed on the millisecond value, so formatting runs again only when it changes. The
            // device's default zone is used here, unlike the departure times further down. For
            // example, 0 ms on a device at UTC+1 gives "01.01.1970 01:00".
            val formattedDate = remember(lastUpdate) {
                lastUpdate?.let { time ->
                    Instant.ofEpochMilli(time)
                        .atZone(ZoneId.systemDefault())
                        .format(
                            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
                        )
                }
            }
            formattedDate?.let {
                Text(
                    modifier = Modifier.align(Alignment.End),
                    text = stringResource(R.string.poi_garrinor_facilities_last_update)
                        .replace("{DATE}", it),
                    style = SwisstopoTypography.small,
                    color = SwisstopoColors.color10,
                )
            }
        }
    }
}

/**
 * Draws the hours text one line at a time, split on line breaks. Lines that fully match
 * dateRangePattern act as headings in semibold, and the remaining lines use regular weight.
 */
@Composable
private fun GarrinorOperatingHours(hours: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = stringResource(R.string.poi_garrinor_operating_hours),
            style = SwisstopoTypography.button,
            color = SwisstopoColors.color10
        )
        Spacer(Modifier.height(5.dp))
        hours.lines().forEachIndexed { index, line ->
            val isDateRange = OperatingHoursFormat.dateRangePattern.matches(line)
            // The index check stops a second gap from being added under the title's own 5dp spacer
            // when the text begins with a date range. Every later date-range heading gets 5dp of
            // extra space above it.
            if (isDateRange && index > 0) Spacer(Modifier.height(5.dp))
            Text(
                text = line,
                style = if (isDateRange) SwisstopoTypography.withSemibold(SwisstopoTypography.title2)
                else SwisstopoTypography.title2,
                color = SwisstopoColors.color10,
            )
        }
    }
}


/**
 * Lays out the sections in this order: facilities, hours, departures, description, stats. A
 * section whose input is null is skipped.
 */
@Composable
private fun GarrinorPoiDetailContent(
    details: InformationPoiDetails?,
    facilities: State<List<GarrinorFacility>?>,
    hours: String?,
    stationId: Long?,
    stats: GarrinorStats?,
    dataSource: DepartureDataSource,
    onShowAllDeparturesClicked: () -> Unit,
) {
    Column {
        GarrinorFacilityList(facilities)

        // Set only when the facility block has drawn anything. Each later section that is drawn
        // sets it to true, so the next one knows content exists above it.
        var showDivider = facilities.value != null

        if (hours != null) {
            // A divider is drawn before the hours only if the facility list was drawn; otherwise
            // the hours open the column without one.
            if (showDivider) HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = SwisstopoColors.color20,
            )
            GarrinorOperatingHours(hours)
            showDivider = true
        }

        // The departure list is shown whenever a station id exists. The id itself is not passed
        // on; rows come only from dataSource.
        if (stationId != null) {
            if (showDivider) HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = SwisstopoColors.color20,
            )
            GarrinorCurrentDepartures(dataSource, onShowAllDeparturesClicked)
            showDivider = true
        }

        // The description map is indexed by the language_key resource string. This section gets no
        // divider and does not change showDivider, so the stats divider depends only on the
        // sections before the description.
        details?.description?.get(stringResource(R.string.language_key))?.let { popupText ->
            ExpandableDescription(
                title = stringResource(R.string.information_description_title),
                text = popupText
            )
        }

        stats?.let {
            // hasAnyValue keeps the stats title from appearing over an empty list when every
            // figure is null.
            if (it.hasAnyValue()) {
                if (showDivider) HorizontalDivider(
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = SwisstopoColors.color20,
                )
                GarrinorAdditionalStats(it)
            }
        }
    }
}

/**
 * Entry point. It turns raw station details and the live status resource into a facility list,
 * then draws the content and the contact section.
 */
@Composable
fun GarrinorPoiDetailContent(
    name: String?,
    details: InformationPoiDetails?,
    bergbahnenDetails: GarrinorPoiDetails?,
    bergbahnenState: State<ResourceState<GarrinorStatusList>>,
    stationId: Long?,
    stationDeparturesHandler: DepartureDataSource,
    onLinkClicked: (String) -> Unit,
    onShowAllDeparturesClicked: () -> Unit,
) {
    Column {
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 10.dp),
            color = SwisstopoColors.color20,
        )
        // The remember call is keyed on bergbahnenDetails and name, so the list is rebuilt when
        // either changes. derivedStateOf rebuilds the list whenever bergbahnenState.value
        // changes.
        val facilities = remember(bergbahnenDetails, name) {
            // Read through State, so only the composables that read facilities.value recompose
            // when the status resource changes.
            derivedStateOf {
                val stations = bergbahnenDetails?.garrinorStationen
                // Each static station is matched to a live status by apiId, and the first match
                // wins. With no data yet, or no match, the station shows as UNKNOWN with no update
                // time. A null station list gives a null facility list, which hides the facility
                // block.
                stations?.map { station ->
                    val apiStatus = bergbahnenState.value.getDataOrNull()
                        ?.statuses
                        ?.firstOrNull { it.apiId == station.apiId }

                    GarrinorFacility(
                        name = station.name ?: name.orEmpty(),
                        transportType = station.type,
                        status = apiStatus?.status ?: GarrinorStatusType.UNKNOWN,
                        lastUpdatedAt = apiStatus?.lastModified,
                    )
                }
            }
        }

        // Read once here so the hours lookup and the description lookup in the overload use the
        // same language key.
        val languageKey = stringResource(R.string.language_key)
        GarrinorPoiDetailContent(
            details = details,
            facilities = facilities,
            hours = bergbahnenDetails?.openingDescription?.get(languageKey),
            stationId = stationId,
            stats = bergbahnenDetails?.getTransportInfo(),
            dataSource = stationDeparturesHandler,
            onShowAllDeparturesClicked = onShowAllDeparturesClicked,
        )

        // Contact details appear only when Garrinor details exist, independent of the sections
        // above.
        bergbahnenDetails?.let {
            // Receives the raw tel, url, mail and address values and onLinkClicked, which takes a
            // string.
            contactSection(
                phone = it.tel,
                website = it.url,
                email = it.mail,
                address = it.address,
                onLinkClicked = onLinkClicked
            )
        }
    }
}

/**
 * Spinner centred at the top of the full width, used as the loading slot of the departure list.
 */
@Composable
private fun LoadingIndicator() {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopCenter
    ) {
        CircularProgressIndicator(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .size(50.dp)
                .progressSemantics()
        )
    }
}

/**
 * Emits a bold title, a spacer and a column of figures directly into the caller's Column, with no
 * container of its own. Each figure is drawn only when it is non-null.
 */
@Composable
private fun GarrinorAdditionalStats(stats: GarrinorStats) {
    Text(
        text = stringResource(R.string.poi_garrinor_stats_title),
        style = SwisstopoTypography.withBold(SwisstopoTypography.small),
    )

    Spacer(Modifier.height(10.dp))

    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each figure is already a string, and it replaces {VALUE} in its localized label as plain
        // text.
        stats.travelTime?.let {
            Text(
                text = stringResource(R.string.poi_garrinor_travel_time)
                    .replace("{VALUE}", it),
                style = SwisstopoTypography.title2
            )
        }
        stats.length?.let {
            Text(
                text = stringResource(R.string.poi_garrinor_length)
                    .replace("{VALUE}", it),
                style = SwisstopoTypography.title2
            )
        }
        stats.conveyingCapacity?.let {
            Text(
                text = stringResource(R.string.poi_garrinor_conveying_capacity)
                    .replace("{VALUE}", it),
                style = SwisstopoTypography.title2
            )
        }
        stats.vehicleCapacity?.let {
            Text(
                text = stringResource(R.string.poi_garrinor_vehicle_capacity)
                    .replace("{VALUE}", it),
                style = SwisstopoTypography.title2
            )
        }
        stats.vehicleCount?.let {
            Text(
                text = stringResource(R.string.poi_garrinor_verhicle_count)
                    .replace("{VALUE}", it),
                style = SwisstopoTypography.title2
            )
        }
    }

}

/**
 * Shows up to three upcoming departures from dataSource in custom row layouts. A button to the
 * full list follows once real rows have appeared.
 */
@Composable
private fun GarrinorCurrentDepartures(dataSource: DepartureDataSource, onShowAllDeparturesClicked: () -> Unit) {
    // Local state to control showing all departures
    var showAllDepartures by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = stringResource(R.string.poi_garrinor_current_departures_title),
            style = SwisstopoTypography.button,
            color = SwisstopoColors.color10,
        )
        // With endless false and maxCount 3, the list shows a fixed short preview and does not
        // load more while scrolling.
        StationDeparturesList(
            itemProvider = dataSource,
            endless = false,
            maxCount = 3,
            iconMapper = ServicesTransportIconMapper,

            // Overrides
            messageContent = {
                showAllDepartures = false
                DefaultTimetableNotAvailable(it)
            },
            emptyContent = {
                showAllDepartures = false
                DefaultCurrentlyNoDepartures(it)
            },
            loadingContent = {
                LoadingIndicator()
            },
            dateHeaderContent = { item ->
                showAllDepartures = true
                if (item.date != LocalDate.now()) dateHeader(item)
            },
            dayWithoutDeparturesContent = {
                showAllDepartures = true
                dayWithoutDeparture(it)
            },
            departureContent = { item, iconProvider, resProvider ->
                showAllDepartures = true
                Column {
                    Row(
                        modifier = Modifier.height(56.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val route = item.departure.route
                        // The icon comes from the route's extended route type. A null or 0 result
                        // falls back to a 24dp spacer, so the line badges stay lined up.
                        val iconResId = route?.let { iconProvider.toIconResFromGtfs(it.extendedRouteType) }

                        if (iconResId != null && iconResId != 0) {
                            Image(
                                painter = painterResource(id = iconResId),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                            )
                        } else {
                            Spacer(Modifier.size(24.dp))
                        }

                        Spacer(Modifier.width(5.dp))
                        Row(
                            modifier = Modifier
                                .height(32.dp)
                                .weight(1f)
                                .background(SwisstopoColors.color09, RoundedCornerShape(5.dp))
                                .padding(2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Hex colours from the route are parsed to a Long and read as a raw
                            // ULong colour value. A missing colour falls back to light grey behind
                            // black text.
                            val backgroundColor = route?.color?.let { colorHex ->
                                Color(colorHex.parseColorAsLong().toULong())
                            } ?: Color.LightGray

                            val textColor = route?.textColor?.let { textColorHex ->
                                Color(textColorHex.parseColorAsLong().toULong())
                            } ?: Color.Black

                            // Line badge with a minimum width of 56dp, rounded only on its left
                            // side so it joins the rounded grey bar holding the headsign.
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .widthIn(min = 56.dp)
                                    .background(
                                        backgroundColor,
                                        RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp)
                                    )
                                    .padding(horizontal = 8.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = route?.name ?: "",
                                    color = textColor,
                                    style = SwisstopoTypography.withBold(SwisstopoTypography.link)
                                )
                            }

                            Spacer(Modifier.width(5.dp))

                            // Headsign
                            Text(
                                text = item.departure.to.location.name,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = SwisstopoTypography.withBold(SwisstopoTypography.link),
                            )
                        }

                        Spacer(Modifier.width(10.dp))

                        // Zeit
                        val time = LocalDateTime.ofInstant(
                            Instant.ofEpochMilli(item.departure.from.time),
                            zurichZone
                        )
                        Text(
                            text = time.formatTime(),
                            maxLines = 1,
                            style = SwisstopoTypography.body
                        )
                    }
                    HorizontalDivider(thickness = 1.dp, color = SwisstopoColors.color20)
                }
            },
            loadingErrorContent = {
                ErrorComposable(
                    title = stringResource(R.string.public_transport_poi_loading_error_title),
                    description = stringResource(R.string.public_transport_poi_loading_error_text),
                    buttonText = stringResource(R.string.try_again),
                    onClick = dataSource::retryLoading,
                )
            },
            errorContent = {
                ErrorComposable(
                    title = stringResource(R.string.public_transport_poi_loading_error_title),
                    description = stringResource(R.string.public_transport_poi_loading_error_text),
                    buttonText = stringResource(R.string.try_again),
                    onClick = dataSource::retryLoading,
                )
            },
        )
        // Appears only after a date header, an empty-day row or a departure row has set the flag
        // during this composition, and it calls onShowAllDeparturesClicked.
        if (showAllDepartures) {
            Spacer(Modifier.height(10.dp))
            PrimaryButton(
                text = stringResource(R.string.poi_garrinor_all_departures_button),
                modifier = Modifier.align(Alignment.End),
                containerColor = SwisstopoColors.color04,
                contentColor = SwisstopoColors.color01,
                iconRes = R.drawable.ic_chevron_right,
                onClick = onShowAllDeparturesClicked,
            )
        }
    }
}
