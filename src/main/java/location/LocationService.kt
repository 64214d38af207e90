/*
 * Retrofit declarations for location queries: altitude and closest location by east/north
 * coordinates, and a search by lat/lon. These functions return parsed bodies rather than Response,
 * so with Retrofit a non-2xx status throws HttpException. A null maxDistance or radius is left out
 * of the query.
 */
package location

import ch.admin.swisstopo.net.model.location.Altitude
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.search.SearchResultOverview

import retrofit2.http.GET
import retrofit2.http.Query

interface LocationService {

	@GET("/v1/location/altitude")
	suspend fun fetchAltitude(
		@Query("e") east: Double,
		@Query("n") north: Double
	): Altitude

	@GET("/v1/location")
	suspend fun searchLocations(
		@Query("lat") lat: Double,
		@Query("lon") lon: Double,
		@Query("types") types: String,
		@Query("maxDistance") maxDistance: Int?,
		@Query("limit") limit: Int
	): SearchResultOverview

	@GET("/v1/location/closest")
	suspend fun fetchClosestLocation(
		@Query("e") east: Double,
		@Query("n") north: Double,
		@Query("radius") radius: Int?
	): Location
}
