// Robolectric shadow serving the native factory ErrorStateManager.create (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.errors

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(ErrorStateManager::class)
class ShadowErrorStateManager {
    companion object {
        @JvmStatic @Implementation fun create(): ErrorStateManager = StandinErrorStateManager()
    }
}
