// Stand-in for the djinni record ScissorRect (a GL scissor box in pixels) of libswisstopo_app_shared.
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class ScissorRect(val x: Int, val y: Int, val width: Int, val height: Int) : Serializable
