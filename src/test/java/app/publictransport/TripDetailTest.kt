package app.publictransport

import android.os.Looper
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProvider
import app.retrofit.cron.ResourceState
import app.storage.AppPreferences
import app.theme.color20
import app.theme.title2
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.ubique.priratec.sdk.core.model.DepartureSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** R2: a departure tapped in the station sheet opens its trip with stops, delays and the live vehicle. */
@RunWith(RobolectricTestRunner::class)
class TripDetailTest {

    @Test
    fun departureOpensTripWithStopsDelaysAndLiveVehicle() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fm = main.supportFragmentManager

        val station = StationDeparturesBottomSheetFragment.newInstance(8507000L, "Bern", Lv95Coordinate(2600000.0, 1199700.0))
        station.show(fm)
        shadowOf(Looper.getMainLooper()).idle()
        val departures = ViewModelProvider(station)[StationDeparturesViewModel::class.java].departures.departuresResponse
        assertTrue(ComposeTaps.waitFor { departures.value?.getOrNull() != null })
        val first = departures.value?.getOrNull()!!.departures.first()
        val route = first.route!!

        // The user taps the first departure row (line and destination).
        assertTrue(ComposeTaps.waitFor {
            ComposeTaps.tap(station.requireView()) { it.contains(route.destination) && it.contains(route.name) }
        })
        assertTrue(ComposeTaps.waitFor { fm.findFragmentById(R.id.bottom_sheet_fragment_container) is TripDetailBottomSheetFragment })
        val trip = fm.findFragmentById(R.id.bottom_sheet_fragment_container) as TripDetailBottomSheetFragment
        val model = ViewModelProvider(trip)[TripDetailViewModel::class.java]

        assertTrue(ComposeTaps.waitFor { model.tripDetailState.value is ResourceState.Result })
        val details = (model.tripDetailState.value as ResourceState.Result<DepartureSection>).data
        // The trip of the tapped row's line and destination (the list refreshes, so at a departure minute its first row may already be gone).
        assertEquals(route.name to route.destination, details.route!!.name to details.route!!.destination)
        // The header's destination, in the title colour on the header's grey, stays readable (contrast 4.5 or more).
        assertTrue(ColorUtils.calculateContrast(title2.color.toArgb(), color20.toArgb()) >= 4.5)
        val stops = details.route!!.sections.map { it.from } + details.route!!.sections.last().to
        // Every stop is listed, with the delays of those 3 minutes or more late.
        assertTrue(ComposeTaps.waitFor {
            val texts = ComposeTaps.texts(trip.requireView()).joinToString("\n")
            stops.all { it.location.name in texts } &&
                stops.filter { it.delay >= 180_000 }.all { "+ ${it.delay / 60_000}'" in texts }
        })
        assertTrue(stops.any { it.delay >= 180_000 })

        // The vehicle's live position comes over the realtime websocket.
        assertTrue(ComposeTaps.waitFor { model.realtimeVehicle.value != null })
        assertEquals(route.vehicleId, model.realtimeVehicle.value!!.vehicleRouteInformation.vehicleId)
    }
}
