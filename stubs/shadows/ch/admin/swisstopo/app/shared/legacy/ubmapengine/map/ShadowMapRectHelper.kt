// Robolectric shadow serving the native static MapRectHelper.containsRect (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MapRectHelper::class)
class ShadowMapRectHelper {
    companion object {
        /** Whether contained lies wholly inside container (edges may touch). */
        @JvmStatic @Implementation
        fun containsRect(container: MapRect, contained: MapRect): Boolean =
            contained.left >= container.left && contained.top >= container.top &&
                contained.left + contained.width <= container.left + container.width &&
                contained.top + contained.height <= container.top + container.height
    }
}
