/*
 * Runs as a callback that converts the device location, if known, to an Lv95Coordinate and hands
 * the search result to the selection view model, either as a tour or as a point.
 */
package routing.publictransport

import android.location.Location
import app.extensions.toCoord
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import home.SearchResult

/**
 * Pushes the selection from the sheet to the selection view model
 */
class PushSelectionAction(
    private val location: Location?,
    private val searchResult: SearchResult,
    private val fragment: RoutingSelectionBottomSheetFragment
) : () -> Unit {

    override fun invoke() {
        pushSelection()
    }

    private fun pushSelection() {

        // A null location gives a null start coordinate, which both view model calls accept.
        val locationCoordinate = location?.let { Lv95Coordinate.fromCoord(it.toCoord()) }

        // Tours are selected whole and need no destination coordinate, so the point branch is
        // skipped.
        if (searchResult is SearchResult.TourSearchResult) {
            fragment.selectionViewModel.selectTour(
                searchResult.tour,
                locationCoordinate
            )
            return
        }

        // A result without a coordinate selects nothing.
        val destinationCoordinate = searchResult.getCoordinate() ?: return
        fragment.selectionViewModel.selectPoint(
            destinationCoordinate,
            searchResult.getLabelText(),
            locationCoordinate
        )
    }
}
