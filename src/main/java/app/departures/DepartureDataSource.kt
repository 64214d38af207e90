package app.departures

import app.api.ApiResult
import app.departures2.DepartureListItem
import ch.ubique.priratec.sdk.departures.DeparturesResponse
import kotlinx.coroutines.flow.StateFlow

interface DepartureDataSource {
    fun refresh()
    fun stop()
    fun start()
    fun clear()

    /**
     * A null list is allowed and is a separate state from an empty one.
     */
    fun getStopList(): StateFlow<List<DepartureListItem>?>

    fun getDeparturesResponse(): StateFlow<ApiResult<DeparturesResponse?>>
}
