// Stand-in for the djinni record LocationLabel of the native library libswisstopo_app_shared.
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class LocationLabel(
    val title: String?,
    val subtitle: String?,
    val type: String?
) : Serializable
