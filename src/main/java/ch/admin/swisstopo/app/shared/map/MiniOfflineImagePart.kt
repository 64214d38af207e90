// The record MiniOfflineImagePart (the map cut-out shown as an offline area's mini image), as the native side of the app shares it (a djinni record).
package ch.admin.swisstopo.app.shared.map

import java.io.Serializable

data class MiniOfflineImagePart(val left: Float, val top: Float, val right: Float, val bottom: Float) : Serializable
