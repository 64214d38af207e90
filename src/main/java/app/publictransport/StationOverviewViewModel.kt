/*
 * Loads a summary of the lines serving each nearby station and exposes it keyed by station id.
 * updateStationList cancels earlier loads, marks every station Loading and starts one coroutine
 * per station. Each coroutine fetches departures, reduces them to distinct public transport lines
 * and writes a Result or Error into the shared stationStates map. StationsFlow re-keys that map by
 * the station id as text for the UI, and retryFailedStations reloads only the entries left in
 * Error.
 */
package app.publictransport

import android.app.Application
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.extensions.parseColorAsLong
import app.retrofit.cron.ResourceState
import api.ViadiResult as ApiResult
import app.services.ApiServices
import app.theme.AppColors
import app.transport.model.PublicTransportVehicle as TransportLine
import model.SectionType
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import departures.DeparturesModule
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.departures2.TransportType

class StationOverviewViewModel(application: Application) : AndroidViewModel(application) {

    private val departuresRepository: DeparturesModule = ApiServices(
        application.applicationContext
    ).departuresModule

    /**
     * Keyed by the full station object. Every write goes through update or a whole-map
     * replacement, so concurrent loads add their own entry without dropping the others.
     */
    private val stationStates =
        MutableStateFlow<Map<ClosestStationData, ResourceState<StationOverview>>>(emptyMap())

    /**
     * Stays active for five seconds after the last collector leaves and starts as an empty map
     * until upstream emits.
     */
    val stationOverviews: StateFlow<Map<String, ResourceState<StationOverview>>> =
        StationsFlow(stationStates).stateIn(
            viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap()
        )
    /**
     * Holds the launched loads only so updateStationList can cancel them; retries add to it too.
     */
    private val loadJobs = mutableListOf<Job>()

    fun loadStationOverview(station: ClosestStationData) {
        val job = viewModelScope.launch {
            try {
                when (val apiResult = departuresRepository.getDeparturesForStation(stationId = station.stationId)) {
                    is ApiResult.Success -> {
                        // Sections that are not public transport are dropped, each remaining
                        // section gets fallback colours, and distinctBy keeps the first line per
                        // name. For example, sections named S1 and S1 plus one without a route
                        // give two lines: S1 and one with an empty name.
                        val transportTypes = apiResult.data.departures
                            .filter { it.type == SectionType.PUBLIC_TRANSPORT } // equality operator to compare enum instances
                            .map { section ->
                                val backgroundColor = section.route?.color?.let {
                                    Color(it.parseColorAsLong().toULong())
                                } ?: Color.Gray
                                val textColor = section.route?.textColor?.let {
                                    Color(it.parseColorAsLong().toULong())
                                } ?: AppColors.lineTextColor()
                                TransportLine(
                                    identifier = section.route?.name ?: "",
                                    backgroundColor = backgroundColor,
                                    textColor = textColor,
                                    type = TransportType.fromRouteType(section.route?.extendedRouteType)
                                )
                            }
                            .distinctBy { it.identifier }

                        stationStates.update {
                            it + (station to ResourceState.Result(
                                StationOverview(
                                    apiResult.data.station.name,
                                    station,
                                    transportTypes
                                )
                            ))
                        }
                    }
                    is ApiResult.Error -> {
                        stationStates.update {
                            // This retry reloads every station currently in Error, not only this
                            // one.
                            it + (station to ResourceState.Error(Exception(apiResult.code.toString())) {
                                retryFailedStations()
                            })
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by updateStationList ends without writing an
                // Error for its station.
                throw e
            } catch (e: Exception) {
                // Any other exception is stored for this station alone, and its retry reloads only
                // this station.
                stationStates.update {
                    it + (station to ResourceState.Error(e) {
                        loadStationOverview(station)
                    })
                }
            }
        }
        loadJobs.add(job)
    }

    /** Name the POI detail sheet uses (as ClosestStationsViewModel). */
    val closestStations: StateFlow<Map<String, ResourceState<StationOverview>>>
        get() = stationOverviews

    fun setClosestStations(stationList: List<ClosestStationData>) = updateStationList(stationList)

    fun updateStationList(stationList: List<ClosestStationData>) {
        // Earlier loads are cancelled first so their results stop before the map below replaces
        // the old one.
        loadJobs.forEach { it.cancel() }
        loadJobs.clear()

        // Mark every station as loading
        stationStates.value = stationList.associateWith { ResourceState.Loading }

        // Load each station
        stationList.forEach { station ->
            loadStationOverview(station)
        }
    }

    // Reloads every station whose last load failed
    fun retryFailedStations() {
        // Loops over the map as it was when the loop started. Each failed entry is set to Loading
        // before it reloads, so the UI shows progress instead of the old error.
        for ((key, value) in stationStates.value) {
            if (value is ResourceState.Error) {
                stationStates.update { it + (key to ResourceState.Loading) }
                loadStationOverview(key)
            }
        }
    }

    private class StationsFlow(
        private val upstream: Flow<Map<ClosestStationData, ResourceState<StationOverview>>>
    ) : Flow<Map<String, ResourceState<StationOverview>>> {
        /**
         * Each upstream map becomes a new map keyed by stationId as text. If two stations share an
         * id, toMap keeps the later one.
         */
        override suspend fun collect(collector: FlowCollector<Map<String, ResourceState<StationOverview>>>) {
            upstream.collect { map ->
                collector.emit(map.map { (key, value) ->
                    key.stationId.toString() to value
                }.toMap())
            }
        }
    }
}
