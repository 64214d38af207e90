// Stands in for the web APIs the app calls: public transport (departures, trips, connections).
package stubserver

import okhttp3.mockwebserver.MockResponse

internal class Timetable(raw: Map<String, Any?>)

internal class Transit(private val data: Data) {
    fun answer(r: Req): MockResponse? = null
}
