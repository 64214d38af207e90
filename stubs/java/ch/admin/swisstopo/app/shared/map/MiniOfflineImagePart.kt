// Stand-in for the djinni record MiniOfflineImagePart (the map cut-out shown as an offline area's mini image) of libswisstopo_app_shared.
package ch.admin.swisstopo.app.shared.map

import java.io.Serializable

data class MiniOfflineImagePart(val left: Float, val top: Float, val right: Float, val bottom: Float) : Serializable
