/*
 * Renders the header of a point-of-interest detail view: a title line, then an info line joining a
 * subtitle and the formatted distance to the point. Labels come from PoiTextResolver on every
 * composition; the details state only decides whether current weather goes into the intermediate
 * HeaderState. Reading both State parameters here makes the header recompose when the details or
 * the distance change, and onHeaderMeasured is handed to measureHeight on the outer column.
 */
package poi.compose

import measure.measureHeight
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.material.Text
import app.theme.SwisstopoTypography
import app.theme.withBlue
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.poi.data.PoiDetails
import ch.admin.swisstopo.poi.data.PoiMetadata
import poi.PoiTextResolver
import app.util2.UnitFormatter
import app.storage.AppPreferences
import app.retrofit.cron.ResourceState

/**
 * subtitle defaults to null and is passed to resolveLabels, which supplies the second label.
 */
@Composable
fun PoiDetailHeader(
    data: PoiBaseLayerData,
    poiDetailState: State<ResourceState<PoiDetails>>,
    metadata: PoiMetadata?,
    distanceToPoiState: State<Float?>,
    onHeaderMeasured: (Int) -> Unit,
    subtitle: String? = null
) {
    // The context is needed both for label resolution and for reading preferences and formatting
    // units.
    val context = LocalContext.current

    // 1. Normalize state: take the weather from the loaded details if available
    val headerState: HeaderState = (poiDetailState.value as? ResourceState.Result<PoiDetails>)?.let { success ->
        val localLabels = PoiTextResolver.resolveLabels(context, data, metadata, subtitle)

        // A null resolved title becomes an empty string, so the title Text always gets a value.
        HeaderState(
            title = localLabels.first.orEmpty(),
            subtitle = localLabels.second,
            currentWeather = success.data.currentWeather
        )
    } ?: run {
        // Details not loaded: labels only, no weather
        val labels = PoiTextResolver.resolveLabels(context, data, metadata, subtitle)
        // Loading or error states reach this branch: labels are resolved the same way, but weather
        // stays null.
        HeaderState(title = labels.first.orEmpty(), subtitle = labels.second, currentWeather = null)
    }

    // 2. Start of Layout
    Column(
        modifier = Modifier
            .padding(horizontal = dimensionResource(R.dimen.spacing_large_smaller))
            .measureHeight(onHeaderMeasured)
    ) {
        // Title
        Text(
            text = headerState.title,
            style = SwisstopoTypography.subtitle.withBlue()
        )

        // Subtitle / Metadata Row
        Row {
            // Prepare distance
            val distance = distanceToPoiState.value?.let {
                // The unit preference is read on each composition where a distance exists, so a
                // changed setting shows on the next recomposition.
                val isMetric = AppPreferences.get(context).isMetricMode
                // The Float distance is widened to Double for the formatter.
                UnitFormatter.formatDistanceAuto(context, it.toDouble(), isMetric)
            }

            // Build the string with separators, skipping missing parts
            val infoElements = listOfNotNull(
                headerState.subtitle,
                distance
            ).joinToString(" · ")

            // With both parts null the text is empty but still composed; with one part it shows
            // alone, with no separator.
            Text(
                text = infoElements,
                style = SwisstopoTypography.title2
            )
        }
    }
}
