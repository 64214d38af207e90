/*
 * Declares Retrofit calls for AR mesh tiles, their version file and textures, each returning the
 * raw body. The paths are relative, so they are appended to the caller's base URL.
 */
package app.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface TileService {
    @GET("v10/ar-mesh/tiled_{qualityId}MB/version.txt")
    fun getVersion(@Path("qualityId") qualityId: String): Call<ResponseBody>

    /**
     * For example, qualityId "50" and fileName "t1" resolve to
     * v10/ar-mesh/tiled_50MB/obj/optimized/t1.obj.
     */
    @GET("v10/ar-mesh/tiled_{qualityId}MB/obj/optimized/{fileName}.obj")
    fun getMesh(
        @Path("fileName") fileName: String,
        @Path("qualityId") qualityId: String
    ): Call<ResponseBody>

    @GET("v10/ar-textures-jpeg/{textureType}/{qualityId}px/{fileName}.jpeg")
    fun getTexture(
        @Path("fileName") fileName: String,
        @Path("qualityId") qualityId: String,
        @Path("textureType") textureType: String
    ): Call<ResponseBody>
}
