package ch.admin.swisstopo.tags

import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.storage.TagDatabaseRepository
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TagType
import home.HomeBottomSheetFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tours.AllToursFragment
import tours.TourDetailBottomSheetFragment
import start.Screens.idle
import start.Screens.waitFor

/** T7: the tags of a tour, edited from its detail sheet in the tags screen, are stored. */
@RunWith(RobolectricTestRunner::class)
class TagsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun tagsAddedToATourAreStored() {
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        AppPreferences.get(app).setOnboardingFinished()
        val gpx = """<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Aare</name><trkseg>
            <trkpt lat="46.95" lon="7.44"/><trkpt lat="46.96" lon="7.45"/></trkseg></trk></gpx>"""
        val tourId = runBlocking { TourDatabaseRepository.getInstance(app).importTour(gpx, ExportFormat.GPX) }.id
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val sheet = { main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) }
        val overview = { (sheet() as? HomeBottomSheetFragment)?.view?.requireViewById<View>(R.id.home_show_no_tours_overview_button) }
        waitFor("home sheet lists the tour") { overview()?.isVisible == true }
        overview()!!.performClick()
        waitFor("all tours") { (sheet() as? AllToursFragment)?.binding?.allToursList?.adapter?.itemCount == 1 }
        openRow((sheet() as AllToursFragment).binding.allToursList)
        waitFor("tour detail") { sheet() is TourDetailBottomSheetFragment && sheet()!!.view != null }
        sheet()!!.requireView().requireViewById<View>(R.id.tags_add_button).performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TagsActivity::class.java.name, intent.component!!.className)
        val tags = Robolectric.buildActivity(TagsActivity::class.java, intent).setup().get()
        idle()
        val input = tags.requireViewById<EditText>(R.id.tags_input_edit_text)
        input.setText("river")
        tags.requireViewById<View>(R.id.tags_add_tag).performClick()
        input.setText("family")
        tags.requireViewById<View>(R.id.tags_done).performClick()
        idle()

        val repository = TagDatabaseRepository.getInstance(app)
        waitFor("tags stored") { runBlocking { repository.loadTagsForIdentifier(tourId, TagType.TOUR) }.toSet() == setOf("river", "family") }
        assertTrue(tags.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(tags).nextStartedActivity.component!!.className)
    }

    private fun openRow(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 3000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }
}
