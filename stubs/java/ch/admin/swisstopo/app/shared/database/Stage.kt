// Stand-in for the djinni record Stage (statistics of the leg before a waypoint) of libswisstopo_app_shared.
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class Stage(
    val distance: Double,
    val duration: Double,
    val ascent: Double,
    val descent: Double
) : Serializable
