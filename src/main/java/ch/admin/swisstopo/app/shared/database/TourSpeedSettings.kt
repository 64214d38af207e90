// The record TourSpeedSettings (speed range of a tour type), as the native side of the app shares it (a djinni record).
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class TourSpeedSettings(
    val min: Double,
    val max: Double,
    val initial: Double
) : Serializable
