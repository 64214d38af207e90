/*
 * Retrofit service interface whose single suspending call POSTs a revision report body to the
 * feedback endpoint, sends a fixed Origin header and returns the converted response.
 */
package feedback

import ch.admin.swisstopo.revisions.network.RevisionReportRequestBody
import ch.admin.swisstopo.revisions.network.RevisionResponse
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RevisionFeedbackApi {

    @Headers("Origin: mapapp.example")
    @POST("v1/feedback/revisionsdienst")
    suspend fun submitRevision(
        @Body requestBody: RevisionReportRequestBody
    ): RevisionResponse
}
