// The record ScissorRect (a GL scissor box in pixels), as the native side of the app shares it (a djinni record).
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class ScissorRect(val x: Int, val y: Int, val width: Int, val height: Int) : Serializable
