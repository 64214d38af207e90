// Robolectric shadow serving the native statics of UserColorHelper (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.helpers

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(UserColorHelper::class)
class ShadowUserColorHelper {
    companion object {
        @JvmStatic @Implementation fun defaultColor(): UserColor = StandinUserColors.default
        @JvmStatic @Implementation fun availableColors(): ArrayList<UserColor> = ArrayList(StandinUserColors.palette)
    }
}
