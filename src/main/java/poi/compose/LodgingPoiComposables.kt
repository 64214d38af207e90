/*
 * Holds two composable lambdas for lodging points of interest: a legend of opening statuses and a
 * detail view built from fixed values. flowRowContent is a FlowRowScope extension, so it can only
 * be invoked inside a FlowRow, which wraps its three rows when the width runs out.
 * lodgingDetailContent builds one LodgingPoiDetails inline and hands it to LodgingPoiDetailContent
 * inside a padded column.
 */
package poi.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoTypography
import ch.admin.swisstopo.R
import ch.admin.swisstopo.poi.data.LodgingPoiDetails
import app.transport.model.OpeningStatus

object LodgingPoiComposables {

    // Legend of all opening statuses
    @OptIn(ExperimentalLayoutApi::class)
    val flowRowContent: @Composable FlowRowScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description, so screen readers skip it and read only the
            // status label beside it.
            Image(painter = painterResource(R.drawable.ic_poi_lodging_status_closed), contentDescription = null)
            // The same 5 dp gap appears in all three rows; change them together to keep icons and
            // labels aligned.
            Spacer(modifier = Modifier.width(5.dp))
            // Rows run closed, partially open, open; each pairs a status icon with its string
            // resource, so an icon and label must be renamed together.
            Text(
                text = stringResource(R.string.sac_poi_status_closed),
                style = SwisstopoTypography.tiny,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Partially open sits between closed and open, following the same icon, gap, label
            // pattern.
            Image(painter = painterResource(R.drawable.ic_poi_lodging_status_partially_open), contentDescription = null)
            Spacer(modifier = Modifier.width(5.dp))
            Text(
                text = stringResource(R.string.sac_poi_status_partially_open),
                style = SwisstopoTypography.tiny,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Last legend entry; adding a status means adding another Row with the same structure.
            Image(painter = painterResource(R.drawable.ic_poi_lodging_status_open), contentDescription = null)
            Spacer(modifier = Modifier.width(5.dp))
            Text(
                text = stringResource(R.string.sac_poi_status_open),
                style = SwisstopoTypography.tiny,
            )
        }
    }

    /**
     * The arguments are positional, so their order must match the LodgingPoiDetails constructor
     * exactly. The object is created in the composable body without remember, so it is rebuilt on
     * each recomposition. It receives three status lists: twelve mixed values, then twelve and
     * seven built with List(n) { OPEN }.
     */
    val lodgingDetailContent: @Composable () -> Unit = {
        val lodgingPoiDetails = LodgingPoiDetails(
            "Hans Muster",
            mapOf("de" to "Kröntenhütte SAC"),
            mapOf("de" to "Eine preisgekrönten Hütte des SAC"),
            mapOf("de" to "Dieser Text ist sehr offen und beinhaltet deswegen keine Geheimnisse"),
            "http://www.mountain-hut.example",
            "+41 00 000 00 00",
            "www.hrs.ch/mountainhut",
            80,
            30,
            listOf(
                OpeningStatus.CLOSED,
                OpeningStatus.PARTIALLY_OPEN,
                OpeningStatus.PARTIALLY_OPEN,
                OpeningStatus.PARTIALLY_OPEN,
                OpeningStatus.PARTIALLY_OPEN,
                OpeningStatus.OPEN,
                OpeningStatus.OPEN,
                OpeningStatus.OPEN,
                OpeningStatus.OPEN,
                OpeningStatus.PARTIALLY_OPEN,
                OpeningStatus.CLOSED,
                OpeningStatus.CLOSED,
            ),
            List(12) { OpeningStatus.OPEN },
            List(7) { OpeningStatus.OPEN },
        )

        Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.Start) {
            // The trailing lambda is empty, so whatever callback LodgingPoiDetailContent invokes
            // through it has no effect here.
            LodgingPoiDetailContent(lodgingPoiDetails) { }
        }
    }
}
