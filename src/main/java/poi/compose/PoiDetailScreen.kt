package poi.compose

import android.icu.text.DecimalFormat
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.departures.DepartureDataSource
import app.extensions.ensureHttps
import app.extensions.formatTemperature
import app.extensions.isCableway
import app.publictransport.StationOverview
import app.retrofit.cron.ResourceState
import app.ui.transit.IconText
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.daylight.Daylight
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.garrinor.data.GarrinorStatusList
import ch.admin.swisstopo.poi.data.CurrentWeather
import ch.admin.swisstopo.poi.data.LandmarkImage
import ch.admin.swisstopo.poi.data.PoiDetails
import ch.admin.swisstopo.poi.data.PoiMetadata
import poi.PoiDetailCallback

// ============================================================================
// Weather
// ============================================================================

@Composable
private fun WeatherIcon(
    iconRes: Int,
    temperature: Double,
) {
    // Shows the weather icon next to the formatted temperature. The icon is left out when iconRes
    // is 0, so a weather code with no matching drawable still shows the temperature.
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (iconRes != 0) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.padding(end = 10.dp).size(24.dp),
            )
        }
        Text(
            text = temperature.formatTemperature(1),
            style = bodyTextStyle.emphasized()
        )
    }
}

@Composable
private fun WeatherInfo(weather: CurrentWeather) {
    val context = LocalContext.current
    // DecimalFormat("000") pads the icon code to three digits. For example, iconV2 = 7 gives
    // "weathericon_007" and 42 gives "weathericon_042", so the name matches the drawable naming.
    val weathericonName = "weathericon_" + DecimalFormat("000").format(weather.iconV2)
    // getIdentifier finds the drawable by name at runtime. It returns 0 when no drawable of that
    // name is packaged, which WeatherIcon treats as "no image".
    val iconRes = context.resources.getIdentifier(weathericonName, "drawable", context.packageName)
    WeatherIcon(iconRes = iconRes, temperature = weather.temperature)
    // Adds a small gap below the weather row, so the content that follows does not sit right
    // against it.
    Spacer(Modifier.height(5.dp))
}

// ============================================================================
// Localized URL helpers
// ============================================================================

/**
 * Inserts the language key after "glamos.ch/"; German URLs stay unchanged.
 */
private fun String.localizeGlamosUrl(languageKey: String): String {
    // Example: with "fr", a string containing "glamos.ch/x" becomes "glamos.ch/fr/x". replace
    // rewrites every occurrence. A string without "glamos.ch/" comes back unchanged for any
    // language.
    if (languageKey == "de") return this
    return replace("glamos.ch/", "glamos.ch/$languageKey/")
}

// ============================================================================
// Composable sections
// ============================================================================

@Composable
private fun PoiDetailContent(
    localizedName: String?,
    poiDetailState: State<ResourceState<PoiDetails>>,
    garrinorState: State<ResourceState<GarrinorStatusList>>,
    stationId: Long?,
    stationDeparturesHandler: DepartureDataSource,
    poiDetailCallback: PoiDetailCallback,
    isGarrinor: Boolean,
    onLandmarkImageClicked: (List<LandmarkImage>, Int) -> Unit,
) {
    val horizontalPadding = dimensionResource(id = R.dimen.spacing_large_smaller)
    // Reading poiDetailState.value here subscribes this composable, so each change between
    // Loading, Error and Result recomposes the whole dynamic part.
    when (val value = poiDetailState.value) {
        is ResourceState.Loading -> {
            Column(modifier = Modifier.padding(horizontal = horizontalPadding)) {
                PoiDetailLoadingView()
            }
        }
        is ResourceState.Error -> {
            Column(modifier = Modifier.padding(horizontal = horizontalPadding)) {
                // retryReason is passed as null here, so only the card appears. Tapping it calls
                // the retry lambda carried by the error state.
                PoiDetailLoadingError(onRetry = value.retry, retryReason = null)
            }
        }
        is ResourceState.Result -> {
            // weather first, when present
            Column(modifier = Modifier.padding(horizontal = horizontalPadding)) {
                // Weather is wrapped in its own padded column. The landmark content below is
                // emitted outside any padded column, so this function adds no horizontal padding
                // to it.
                value.data.currentWeather?.let { WeatherInfo(it) }
            }
            // This is a plain local, recomputed on every composition. It is set before the
            // information block reads it in the same pass, and it becomes true only when the
            // landmark has a description.
            var hasLandmarkDescription = false
            value.data.landmark?.let {
                // The landmark section reports only the index of the tapped image. The landmark's
                // full image list is attached here, so the caller can open that image in context.
                LandmarkPoiDetailContent(it) { i ->
                    onLandmarkImageClicked(it.images, i)
                }
                hasLandmarkDescription = it.description != null
            }

            Column(modifier = Modifier.padding(horizontal = horizontalPadding)) {
                val lodging = value.data.lodging
                val bathingArea = value.data.bathingArea
                val information = value.data.information
                var showsGarrinorSections = false
                // The first matching branch wins, so at most one category block is shown. Lodging
                // beats bathing area, which beats the cableway block. For example, details with
                // both lodging and garrinor data show only lodging, and showsGarrinorSections
                // stays false.
                when {
                    lodging != null -> LodgingPoiDetailContent(
                        details = lodging,
                            onLinkClicked = poiDetailCallback::onLinkClicked,
                    )
                    bathingArea != null -> BathingAreaPoiDetailContent(
                        details = bathingArea,
                            onLinkClicked = poiDetailCallback::onLinkClicked,
                    )
                    // isGarrinor comes from the base-layer POI, so the cableway sections also show
                    // when the details carry no garrinor data. In that case garrinor is passed as
                    // null.
                    isGarrinor || value.data.garrinor != null -> {
                        GarrinorPoiDetailContent(
                            name = localizedName,
                            details = information,
                            bergbahnenDetails = value.data.garrinor,
                            bergbahnenState = garrinorState,
                            stationId = stationId,
                            stationDeparturesHandler = stationDeparturesHandler,
                            onLinkClicked = poiDetailCallback::onLinkClicked,
                            onShowAllDeparturesClicked = poiDetailCallback::onShowAllDeparturesClicked,
                        )
                        // Records that the cableway sections were emitted, so the information
                        // block below can adapt its Boolean argument.
                        showsGarrinorSections = true
                    }
                }
                // Information at the bottom.
                information?.let {
                    // The Boolean passed is true only when neither the cableway sections nor a
                    // landmark description was shown above. For example, a landmark with a
                    // description and no cableway passes false.
                    InformationPoiDetailContent(
                        it,
                        !showsGarrinorSections && !hasLandmarkDescription,
                        poiDetailCallback::onLinkClicked,
                    )
                }
            }
        }
    }
}

@Composable
private fun PoiDetailLoadingError(onRetry: () -> Unit, retryReason: String?) {
    Column {
        // The whole row is clickable and calls onRetry. The text column has weight(1f), so it
        // takes the width the fixed 24 dp reload icon leaves and pushes the icon to the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardBackgroundColor, RoundedCornerShape(20.dp))
                .clickable { onRetry() }
                .padding(horizontal = 10.dp, vertical = 15.dp),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(id = R.string.poi_detail_loading_error_title),
                    style = titleTextStyle.headline(),
                )
                Text(
                    text = stringResource(id = R.string.poi_detail_loading_error_message),
                    style = smallTextStyle,
                )
            }
            Icon(
                painter = painterResource(id = R.drawable.ic_reload_small),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .background(iconBackgroundColor, RoundedCornerShape(24.dp))
                    .padding(4.dp),
                tint = Color.White,
            )
        }
        // The optional reason is centered below the card and is not part of the clickable area.
        if (retryReason != null) {
            Text(
                text = retryReason,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = smallTextStyle,
            )
        }
    }
}

@Composable
private fun PoiDetailLoadingView() {
    // This card has the same background, shape and padding as the error card but no click handler.
    // A spinning indicator takes the place of the reload icon, so the layout barely shifts when
    // the state changes.
    Column(
        modifier = Modifier
            .background(cardBackgroundColor, RoundedCornerShape(20.dp))
            .padding(horizontal = 10.dp, vertical = 15.dp),
    ) {
        Row {
            Text(
                text = stringResource(id = R.string.ar_loading_label),
                modifier = Modifier.weight(1f),
                style = titleTextStyle.headline(),
            )
            CircularProgressIndicator(
                modifier = Modifier
                    .size(24.dp)
                    .background(iconBackgroundColor, RoundedCornerShape(24.dp))
                    .padding(4.dp),
                color = Color.White,
                strokeWidth = 1.5.dp,
            )
        }
    }
}

/**
 * Public entry point. The detail-dependent part always comes first and the static part second. The
 * static part renders whatever state the detail request is in, so position, stations and footer
 * are visible while details load or fail.
 */
@Composable
fun PoiDetailScreen(
    poi: PoiBaseLayerData,
    poiMetadata: PoiMetadata?,
    elevationState: State<ResourceState<Float>>,
    poiDetailState: State<ResourceState<PoiDetails>>,
    bergbahnenState: State<ResourceState<GarrinorStatusList>>,
    stationDeparturesHandler: DepartureDataSource,
    stationOverviewRequestState: State<Map<String, ResourceState<StationOverview>>>,
    poiDetailCallback: PoiDetailCallback,
    onStationClicked: (ClosestStationData, source: String) -> Unit,
    daylightState: State<ResourceState<Daylight>>,
    onLandmarkImageClicked: (List<LandmarkImage>, Int) -> Unit,
) {
    Column {
        // The language_key string resource selects the name variant. The name is null when there
        // is no metadata or it has no poi entry, and it is then passed to the cableway block as
        // null.
        val localizedName = poiMetadata?.poi?.getByLanguage(stringResource(id = R.string.language_key))
        PoiDetailContent(
            localizedName = localizedName,
            poiDetailState = poiDetailState,
            garrinorState = bergbahnenState,
            stationId = poi.stationId,
            stationDeparturesHandler = stationDeparturesHandler,
            poiDetailCallback = poiDetailCallback,
            isGarrinor = poi.isCableway(),
            onLandmarkImageClicked = onLandmarkImageClicked,
        )

        PoiDetailStaticContent(
            content = poi,
            poiMetadata = poiMetadata,
            elevationState = elevationState,
            stationOverviewRequestState = stationOverviewRequestState,
            poiDetailCallback = poiDetailCallback,
            onStationClicked = onStationClicked,
            daylightState = daylightState
        )
    }
}

@Composable
private fun PoiDetailStaticContent(
    content: PoiBaseLayerData,
    poiMetadata: PoiMetadata?,
    elevationState: State<ResourceState<Float>>,
    stationOverviewRequestState: State<Map<String, ResourceState<StationOverview>>>,
    poiDetailCallback: PoiDetailCallback,
    onStationClicked: (ClosestStationData, source: String) -> Unit,
    daylightState: State<ResourceState<Daylight>>,
) {
    val horizontalPadding = dimensionResource(id = R.dimen.spacing_large_smaller)
    Column(modifier = Modifier.padding(horizontal = horizontalPadding)) {
        content.firepitData?.let { firepit ->
            firepitSection(
                firepitData = firepit,
            )
        }
        // Operating hours with contact fields from the base-layer POI are shown only for POIs of
        // class "government" that have no apiId.
        if (content.poiClass == "government" && content.apiId == null) {
            OperatingHours(
                phone = content.phone,
                website = content.website,
                email = content.email,
                address = content.address,
                onLinkClicked = poiDetailCallback::onLinkClicked
            )
        }
        content.glacierFactsheetUrl?.let { url ->
            PoiGlacierFactsheetSection(
                url = url,
                onLinkClicked = poiDetailCallback::onLinkClicked,
            )
        }
        // When metadata is absent, elevation and coordinates both default to shown.
        PoiPositionSection(
            coordinate = content.coordinate,
            elevationState = elevationState,
            showElevation = poiMetadata?.showHeight ?: true,
            showCoordinates = poiMetadata?.showCoordinates ?: true,
        )
    }
    // The closest-stations section is placed outside the padded columns, so it gets no horizontal
    // padding from this function.
    PoiClosestStationsSection(
        stationOverviewRequestState = stationOverviewRequestState,
        onStationClicked = onStationClicked,
    )
    Column(modifier = Modifier.padding(horizontal = horizontalPadding)) {
        // Unlike the position defaults, the daylight section needs showSun to be explicitly true.
        // Missing metadata hides it together with its divider.
        if (poiMetadata?.showSun == true) {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = dividerColor,
            )
            PoiDaylightSection(daylightState = daylightState)
        }
        PoiDetailFooter(
            metadata = poiMetadata,
            data = content,
            onCopyrightMeasured = poiDetailCallback::onCopyrightMeasured
            )
    }
}

/**
 * Title and a link that opens the glacier factsheet in the app's language.
 */
@Composable
private fun PoiGlacierFactsheetSection(
    url: String,
    onLinkClicked: (String) -> Unit,
) {
    // The URL is localized with the app's current language key on each composition. Taps therefore
    // always open the factsheet in the displayed language.
    val resolvedUrl = url.localizeGlamosUrl(stringResource(id = R.string.language_key))
    Divider(
        modifier = Modifier.padding(vertical = 10.dp),
        color = dividerColor,
    )
    Text(
        text = stringResource(id = R.string.poi_detail_factsheet_glacier_title),
        style = sectionTitleTextStyle.emphasized(),
    )
    Spacer(Modifier.height(10.dp))
    // The URL goes through ensureHttps only when tapped, and the result is handed to the shared
    // link callback instead of being opened here.
    IconText(
        text = stringResource(id = R.string.poi_detail_factsheet_glacier_open_url),
        style = bodyTextStyle.link(),
        modifier = Modifier.clickable { onLinkClicked(resolvedUrl.ensureHttps()) },
        iconRes = R.drawable.ic_link_ext,
        iconSize = 16.dp,
        iconTint = linkColor,
    )
}
