/*
 * Supplies fixed composable lambdas for the POI detail content, including a preview that feeds
 * RenderPoiDetailSections with sample text, facilities, opening hours, statistics and a stub
 * departure source. The preview builds most of its inputs again on each composition, but it holds
 * the facility list with remember so the same state survives recomposition. PreviewTransportSource
 * takes the place of a live DepartureDataSource. Each of its flows holds one cached sample and its
 * lifecycle calls do nothing, so the preview needs no start or stop order.
 */
package poi.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.departures.DepartureDataSource
import ch.admin.swisstopo.app.departures.cache.CacheMetadata
import app.departures2.DepartureListItem
import ch.admin.swisstopo.app.shared.result.LoadResult
import app.transport.model.GarrinorFacility
import ch.admin.swisstopo.app.transport.model.GarrinorFacilityType
import app.transport.model.GarrinorStats
import facility.status.GarrinorStatusType
import ch.admin.swisstopo.poi.data.InformationPoiDetails
import ch.ubique.priratec.sdk.departures.DeparturesResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds fixed composable lambdas and preview data for GarrinorPoiDetailContent.
 */
internal object ComposableSingletons {
    //------------------------------------------------------------------------------------------------------------------
    // Defined by GarrinorPoiDetailContent
    //------------------------------------------------------------------------------------------------------------------

    private class PreviewTransportSource : DepartureDataSource {
        /**
         * Each read builds a new MutableStateFlow that already holds a success result from
         * CacheMetadata.response(), so collectors get exactly one value and never a loading state.
         */
        override val departuresResponse: StateFlow<LoadResult<DeparturesResponse>>
            get() = MutableStateFlow(LoadResult.Success(CacheMetadata.response()))

        /**
         * Like departuresResponse, each access returns a fresh flow with a single departure entry
         * taken from CacheMetadata.departure().
         */
        override val stopList: StateFlow<List<DepartureListItem>>
            get() = MutableStateFlow(listOf(DepartureListItem.Departure(CacheMetadata.departure())))

        /**
         * These four calls do nothing, so callers may run refresh, start, stop and clear in any
         * order or skip them.
         */
        override fun refresh() = Unit
        override fun start() = Unit
        override fun stop() = Unit
        override fun clear() = Unit
    }

    /**
     * Renders nothing for whatever operating-days item is passed in.
     */
    val detailContentLambda: @Composable (DepartureListItem.OperatingDays) -> Unit = {
    }
    /**
     * Shown while content is loading and only delegates to RenderLoadingIndicator.
     */
    val placeholderLambda: @Composable () -> Unit = {
        RenderLoadingIndicator()
    }
    /**
     * Builds InformationPoiDetails with the same sample text under the de and en keys and null for
     * every other argument.
     */
    val previewDetailsLambda: @Composable () -> Unit = {
        val details = InformationPoiDetails(
            null,
            mapOf(
                "de" to ("Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. At vero eos et accusam et justo duo dolores et ea rebum. " + "Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet. Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. " + "At vero eos et accusam et justo duo dolores et ea rebum. Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet."),
                "en" to ("Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. At vero eos et accusam et justo duo dolores et ea rebum. " + "Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet. Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. " + "At vero eos et accusam et justo duo dolores et ea rebum. Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet.")
            ),
            null,
            null,
            null,
            null,
            null,
            null
        )

        val facilityState = remember {
            // remember keeps one MutableState across recompositions, so the list is not rebuilt
            // each time. Its six facilities each have a different facility type; the first two are
            // stamped with the current time and the last four pass null.
            mutableStateOf(
                listOf(
                    GarrinorFacility("P2 · Futi – Schwarzsee", GarrinorFacilityType.CABLE_CAR, GarrinorStatusType.OPEN, System.currentTimeMillis()),
                    GarrinorFacility("P3 · Schwarzsee – Furg", GarrinorFacilityType.CHAIRLIFT, GarrinorStatusType.IN_PREPARATION, System.currentTimeMillis()),
                    GarrinorFacility("Matterhorn Glacier Paradies", GarrinorFacilityType.FUNICULAR, GarrinorStatusType.CLOSED, null),
                    GarrinorFacility("Klein Matterhorn Gondola", GarrinorFacilityType.GONDOLA, GarrinorStatusType.UNKNOWN, null),
                    GarrinorFacility("Mittel Matterhorn Skilift", GarrinorFacilityType.SKILIFT, GarrinorStatusType.UNKNOWN, null),
                    GarrinorFacility("Dreiviertel Matterhorn Jetpack", GarrinorFacilityType.OTHER_TRANSPORT_TYPE, GarrinorStatusType.UNKNOWN, null)
                )
            )
        }
        val timestamp = 0x1E240L
        val stats = GarrinorStats("3452.0", "9:00", "520", "80", "2")
        val dataSource = PreviewTransportSource()
        val onClick: () -> Unit = {
        }
        RenderPoiDetailSections(
            details,
            facilityState,
            "19.12.2025 - 06.04.2026\n" + "13:30 Uhr bis 16:30 Uhr\n" + "26.12.2025 - 28.12.2025\n" + "geschlossen",
            timestamp,
            stats,
            dataSource,
            onClick
        )
    }

}
