package error

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Screens.sheet
import start.Screens.tapOnScreen
import start.Screens.texts
import start.Screens.waitFor
import kotlin.concurrent.thread

/** S8: a lost connection shows the no-connection view, whose tap explains it in the error sheet (the info banner's message below it); a new connection hides both. */
@RunWith(RobolectricTestRunner::class)
class ErrorViewsTest {

    @Test
    fun lostConnectionShowsTheErrorViewAndSheet() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork!!
        val noConnection = main.requireViewById<View>(R.id.main_error_no_connection)
        // The platform reports the connected network at once, from its connectivity thread; the server's message shows in the banner.
        waitFor("connected at the start, the banner shown") { noConnection.visibility == View.GONE && texts(main.requireViewById(R.id.info_banner)).any { it.isNotEmpty() } }

        thread { connectivity.networkCallbacks.forEach { it.onLost(network) } }.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, noConnection.visibility)
        // A finger on the error view reaches it, not the banner.
        tapOnScreen(main, noConnection)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is ErrorBottomSheetFragment)

        thread { connectivity.networkCallbacks.forEach { it.onAvailable(network) } }.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, noConnection.visibility)
        assertFalse(sheet(main) is ErrorBottomSheetFragment)
    }
}
