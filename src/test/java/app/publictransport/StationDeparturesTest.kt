package app.publictransport

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** R1: a station's sheet in the main screen loads its departures from the timetable API. */
@RunWith(RobolectricTestRunner::class)
class StationDeparturesTest {

    @Test
    fun stationSheetLoadsTheDepartures() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = StationDeparturesBottomSheetFragment.newInstance(8507000L, "Bern", Lv95Coordinate(2600000.0, 1199700.0))
        sheet.show(main.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is StationDeparturesBottomSheetFragment)

        val departures = ViewModelProvider(sheet)[StationDeparturesViewModel::class.java].departures.departuresResponse
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (departures.value?.getOrNull() != null) break
            Thread.sleep(100)
        }
        assertTrue(departures.value?.getOrNull()!!.departures.isNotEmpty())
    }
}
