/*
 * Declares a departures source controlled by start, stop, refresh and clear, exposing the stop
 * list and latest departures result as state flows; retry simply calls start.
 */
package app.departures

import api.ViadiResult as ApiResult
import app.departures2.DepartureListItem
import ch.ubique.priratec.sdk.departures.DeparturesResponse
import kotlinx.coroutines.flow.StateFlow

interface DepartureDataSource {
    fun refresh()
    fun stop()
    fun start()
    fun clear()

    val stopList: StateFlow<List<DepartureListItem>>

    val departuresResponse: StateFlow<ApiResult<DeparturesResponse>?>

    /** Loads the current station again after an error. */
    fun retryLoading() = start()
}
