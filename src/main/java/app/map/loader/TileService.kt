/*
 * Declares one Retrofit GET that takes a caller-supplied URL and headers and returns the raw
 * response body.
 */
package app.map.loader

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Url

interface TileService {

    @GET
    fun getTile(
        @Url url: String,
        @HeaderMap headers: MutableMap<String, String>,
    ): Call<ResponseBody>
}
