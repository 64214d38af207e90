/* Host stand-in (Robolectric): on a device the platform creates the content providers that the
   manifest declares (androidx.startup's InitializationProvider among them: WorkManager, the process
   lifecycle) before Application.onCreate runs. Robolectric creates none, so this shadow does it when
   the app's onCreate calls super.onCreate(). Robolectric keeps static singletons from one test to the
   next while each test gets a new Application (a new start of the app), so the singletons that the
   providers and the app's start set up are let go first. */
package host

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.ReflectionHelpers
import telmeto.TelmeTo

@Implements(Application::class)
class ShadowProviderApplication : ShadowApplication() {

    @Implementation
    protected fun onCreate() {
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        WorkManagerImpl.setDelegate(null)
        // The analytics SDK may be initialised once per process.
        ReflectionHelpers.setStaticField(TelmeTo::class.java, "client", null)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        val info = app.packageManager.getPackageInfo(app.packageName, flags)
        for (provider in info.providers.orEmpty()) {
            val type = Class.forName(provider.name).asSubclass(ContentProvider::class.java)
            Robolectric.buildContentProvider(type).create(provider)
        }
    }
}
