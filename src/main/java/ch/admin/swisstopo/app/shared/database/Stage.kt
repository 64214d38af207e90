// The record Stage (statistics of the leg before a waypoint), as the native side of the app shares it (a djinni record).
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class Stage(
    val distance: Double,
    val duration: Double,
    val ascent: Double,
    val descent: Double
) : Serializable
