package garrinor.network

import al.f_2
import al.i_2
import ch.admin.swisstopo.garrinor.data.GarrinorStatusList
import xk.x_2

interface GarrinorStatusService {
    /**
     * The caller picks the Cache-Control value on every call; nothing here fixes it.
     */
    @f_2("v1/garrinor/status")
    suspend fun getStatus(@i_2("Cache-Control") cacheControl: String): x_2<GarrinorStatusList>
}
