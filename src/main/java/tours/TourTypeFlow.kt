/*
 * Presents a flow of tour overview lists as a flow of distinct tour type lists. Each collect call
 * collects upstream once, wrapping the caller's collector in a TourTypeCollector.
 */
package tours

import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.app.shared.database.TourType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TourTypeFlow(
    private val upstream: Flow<List<TourOverview>>,
) : Flow<List<TourType>> {
    override suspend fun collect(collector: FlowCollector<List<TourType>>) {
        upstream.collect(TourTypeCollector(collector))
    }
}
