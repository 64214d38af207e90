package home

import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** S4: typing in the home sheet's search field lists the search API's places. */
@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {

    @Test
    fun typingAPlaceNameListsResultsFromTheSearchApi() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val input = main.requireViewById<EditText>(R.id.home_search_input)
        input.requestFocus()
        input.setText("Bern")
        val results = main.requireViewById<RecyclerView>(R.id.home_search_results)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((results.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(100)
        }
        assertTrue((results.adapter?.itemCount ?: 0) > 0)
    }
}
