/*
 * Maps each emitted list of tour overviews to the distinct tour types in it and forwards that list
 * downstream.
 */
package tours

import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.app.shared.database.TourType
import kotlinx.coroutines.flow.FlowCollector

internal class TourTypeCollector(
    private val downstream: FlowCollector<List<TourType>>,
) : FlowCollector<List<TourOverview>> {
    override suspend fun emit(value: List<TourOverview>) {
        // distinct keeps first-seen order, so types [A, B, A] emit [A, B].
        downstream.emit(value.map { it.type }.distinct())
    }
}
