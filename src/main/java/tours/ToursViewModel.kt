package tours

import android.net.Uri

import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.app.shared.database.TourSorting
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate

import importer.FileDownloadServiceController

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import tours.filter.FilterViewState
import tours.filter.TourFilter
import tours.filter.TourFilterKey

import kotlin.math.ceil

class ToursViewModel {

    private val repository: TourDetailsRepository = TODO()
    private val sorting: StateFlow<TourSorting> = TODO()
    private val mutableTourDetail: MutableStateFlow<TourDetail?> = TODO()
    private val mutableUserColor: MutableStateFlow<UserColor?> = TODO()

    private inner class SortingCollector : FlowCollector<TourSorting> {

        // Every emitted sorting triggers a full reload of the tours.
        override suspend fun emit(value: TourSorting) = collect(value)

        private suspend fun collect(sorting: TourSorting) = reloadToursSuspend(sorting)
    }

    private suspend fun createTour(startPosition: Lv95Coordinate?, mapTopic: MapTopic) {
        val name = application.getString(R.string.new_tour)
        // Without a start position, the tour is created with no waypoint.
        val tourId =
            startPosition?.let {
                repository.createTourWithWaypoint(name, startPosition, mapTopic)
            } ?: repository.createTour2(name, mapTopic)
        // The detail and color are read back by the new id before being published.
        val tourDetail = repository.getTour2(tourId)
        val color = repository.getTourColor2(tourId)
        mutableTourDetail.value = tourDetail
        mutableUserColor.value = color
    }

    private suspend fun downloadTour(
        uri: Uri,
    ): TourDetail? {
        return try {
            val uriString = uri.toString()
            val fileContent =
                FileDownloadServiceController.getApi(application).fetchFileText(uriString)
            val tourDetail = repository.importTour2(fileContent, "", uriString)
            // The import may return null, in which case both the detail and the color are
            // published as null.
            val color = tourDetail?.id?.let { id -> repository.getTourColor2(id) }
            mutableTourDetail.value = tourDetail
            mutableUserColor.value = color
            // Reloads with the current sorting after the import.
            reloadToursSuspend(sorting.value)
            tourDetail
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Resolves a shared tour from the given [host] and [id] and loads it via [loadTourFromUri].
     *
     * For host "5" the sharing URL is built directly from the tour [id]. For any other host
     * the shortlink URL template is looked up in the share link URLs, filled with the
     * tour [id] and used to build the final shortlink before delegating to [loadTourFromUri].
     *
     * Example:
     * - Template: `https://api.example.com/tours?id={ID}`
     * - Resolved: `https://api.example.com/tours?id=abc123`
     *
     * @param host The shortlink host used to identify the correct template.
     * @param id The tour identifier to inject into the template.
     * @return The resolved [TourDetail] or `null` if not found or an error occurs.
     */
    private suspend fun downloadTour(host: String, id: String): TourDetail? {
        return try {
            val url = when (host) {
                "5" -> "https://app-prod-ws.tours.example/v1/sharing/$id"
                else -> {
                    TourDetailsServiceController.getService(application)
                        .getShareLinkUrls()[host]
                        ?.replace("{ID}", id)
                }
            }
            // A host with no template gives a null lookup, so no load is attempted and null is
            // returned.
            if (url != null) {
                val uri = Uri.parse(url)
                loadTourFromUri(uri)
            } else {
                null
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    /**
     * Generates the filter view state, which includes:
     * - The number of tours after filtering.
     * - The total number of tours (before filtering).
     * - The currently active filters.
     * - The limits of the different filters.
     */
    private suspend fun filterViewState(
        tours: List<TourOverview>,
        filteredTours: List<TourOverview>,
        filters: Map<TourFilterKey, TourFilter>,
    ): FilterViewState {
        // Each maximum is rounded up to the next full step of its matching minimum (3600, 1000 and
        // 100). For example, a duration of 5400 gives ceil(1.5) * 3600 = 7200. With no filtered
        // tours, every maximum falls back to 0.0, which is below its minimum.
        val maxDuration = filteredTours.maxOfOrNull {
            (ceil(it.duration / 3600.0) * 3600.0)
        } ?: 0.0
        val maxDistance = filteredTours.maxOfOrNull {
            (ceil(it.distance / 1_000.0) * 1_000.0)
        } ?: 0.0
        val maxElevationGain = filteredTours.maxOfOrNull {
            (ceil(it.elevationGain / 100.0) * 100.0)
        } ?: 0.0
        val maxElevationLoss = filteredTours.maxOfOrNull {
            (ceil(it.elevationLoss / 100.0) * 100.0)
        } ?: 0.0
        return FilterViewState(
            unfilteredCount = filteredTours.count(),
            allToursCount = tours.count(),
            activeFilters = filters,
            distanceMin = 1000.0,
            distanceMax = maxDistance,
            durationMin = 3600.0,
            durationMax = maxDuration,
            elevationMin = 100.0,
            elevationGainMax = maxElevationGain,
            elevationLossMax = maxElevationLoss,
        )
    }

    private suspend fun filteredTours(
        tours: List<TourOverview>,
        filters: Map<TourFilterKey, TourFilter>,
    ): List<TourOverview> {
        // A tour is kept only if every active filter matches it, so an empty filter map keeps all
        // tours.
        return tours.filter { tour ->
            filters.values.all {
                it.matches(tour)
            }
        }
    }

    private suspend fun notifyTourDetailSaved(
        onTourDetailSaved: (TourDetail) -> Unit,
        tourDetail: TourDetail,
        title: String?,
        description: String?,
    ) {
        // A null title keeps the current title, but a null description is passed through and
        // clears the existing one.
        val updatedTourDetail = tourDetail.copy(
            title = title ?: tourDetail.title,
            description = description,
        )
        onTourDetailSaved(updatedTourDetail)
    }
}
