/*
 * Assembles the public transport connection detail screen by stacking ConnectionDetailHeader above
 * ConnectionDetailContent in a Column. Both receive the same snappedSection and bottom sheet
 * state, so a chip tapped in the header is visible to the content. The remaining callbacks and
 * states pass straight through unchanged, and the header alone reports its measured height.
 */
package app.routing.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import app.tour.sections.TourSection
import app.tour.sections.PublicTransportConnectionViewState

@Composable
fun RoutingPublicTransportDetailScreen(
    connection: PublicTransportConnectionViewState,
    destinationLabel: String,
    releaseBottomsheet: () -> Unit,
    zoomToBoundingBox: (bbox: RectCoord) -> Unit,
    onHeaderMeasured: (Int) -> Unit,
    bottomSheetState: IntState,
    contentHeight: State<Int>,
    setBottomSheetState: (Int) -> Unit
) {
    // Kept with remember so the selection survives recomposition; it starts at null, so nothing is
    // highlighted until a chip is tapped.
    val snappedSection = remember { mutableStateOf<TourSection?>(null) }

    Column {
        ConnectionDetailHeader(
            sections = connection.sections,
            snappedSection = snappedSection,
            bottomSheetState = bottomSheetState,
            onHeaderMeasured = onHeaderMeasured,
        )
        ConnectionDetailContent(
            connection = connection,
            destinationLabel = destinationLabel,
            releaseBottomsheet = releaseBottomsheet,
            zoomToBoundingBox = zoomToBoundingBox,
            snappedSection = snappedSection,
            bottomSheetState = bottomSheetState,
            contentHeight = contentHeight,
            setBottomSheetState = setBottomSheetState,
        )
    }
}
