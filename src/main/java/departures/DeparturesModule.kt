/*
 * Wraps the Retrofit departures service in suspend functions that callers can invoke from any
 * coroutine context. Each call switches to the injected dispatcher, IO by default, then runs the
 * request inside the SDK's error-parsing wrapper, so every result is returned as an ApiResponse.
 */
package departures

import api.ViadiResult as ApiResponse
import ch.ubique.priratec.sdk.departures.DeparturesResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import priratec.sdk.PriratecSdk

public class DeparturesModule(
    private val coreSdk: PriratecSdk,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    private val api = coreSdk.createService(DeparturesApi::class.java)

    /**
     * A numeric station ID is sent as its decimal string in the same from parameter the String
     * overload uses; for example, 8503000 becomes "8503000".
     */
    public suspend fun getDeparturesForStation(
        stationId: Long,
        requestTime: Long = System.currentTimeMillis(),
        includePolylines: Boolean = false,
        filterTUs: String? = null
    ): ApiResponse<DeparturesResponse> {
        return withContext(dispatcher) {
            coreSdk.requestWithErrorParsing {
                api.getDepartures(stationId.toString(), requestTime, includePolylines, filterTUs)
            }
        }
    }

    public suspend fun getDeparturesForStation(
        from: String,
        requestTime: Long = System.currentTimeMillis(),
        includePolylines: Boolean = false,
        filterTUs: String? = null
    ): ApiResponse<DeparturesResponse> {
        return withContext(dispatcher) {
            coreSdk.requestWithErrorParsing {
                api.getDepartures(from, requestTime, includePolylines, filterTUs)
            }
        }
    }

    public suspend fun getDeparturesWithRequestUrl(requestUrl: String): ApiResponse<DeparturesResponse> {
        return withContext(dispatcher) {
            coreSdk.requestWithErrorParsing {
                // Adds the v1/ prefix so the caller's URL lines up with the versioned path of the
                // parameterized endpoint. The argument should therefore not already start with
                // v1/.
                api.getDeparturesByUrl("v1/" + requestUrl)
            }
        }
    }

}
