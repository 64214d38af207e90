// The record LocationLabel, as the native side of the app shares it (a djinni record).
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class LocationLabel(
    val title: String?,
    val subtitle: String?,
    val type: String?
) : Serializable
