package tours

import retrofit2.http.GET

/**
 * The share-link URL templates per short-link host ({ID} = the shared tour's id), as
 * TourDetailsServiceController reads them.
 */
interface ShareLinksApi {
    @GET("v1/sharing/links")
    suspend fun fetchShareLinkUrls(): Map<String, String>
}
