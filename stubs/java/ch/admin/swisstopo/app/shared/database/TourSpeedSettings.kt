// Stand-in for the djinni record TourSpeedSettings (speed range of a tour type) of libswisstopo_app_shared.
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class TourSpeedSettings(
    val min: Double,
    val max: Double,
    val initial: Double
) : Serializable
