/*
 * Edits a tour's tags from its detail sheet. The add button starts TagsActivity, and the test
 * builds it from the recorded intent. Two tags are added as chips and the last one is removed by
 * its close icon. The test checks that the delete key on a typed letter leaves the chips alone. A
 * third tag is typed but not added, and done is clicked. The stored tags must then be that tag and
 * the first one. The tags screen must finish and start MainActivity.
 */
package ch.admin.swisstopo.tags

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.storage.TagDatabaseRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TagType
import com.google.android.material.chip.Chip
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Screens.idle
import start.Screens.waitFor
import start.Screens.sheet
import start.Screens.startWithTourDetail

/** T7: the tags of a tour, edited from its detail sheet in the tags screen (added and removed as chips), are stored. */
@RunWith(RobolectricTestRunner::class)
class TagsTest {

    /**
     * A getter, so each use looks up the application again.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun tagsAddedToATourAreStored() {
        val gpx = """<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Aare</name><trkseg>
            <trkpt lat="46.95" lon="7.44"/><trkpt lat="46.96" lon="7.45"/></trkseg></trk></gpx>"""
        val (main, tourId) = startWithTourDetail(gpx)
        sheet(main)!!.requireView().requireViewById<View>(R.id.tags_add_button).performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TagsActivity::class.java.name, intent.component!!.className)
        val tags = Robolectric.buildActivity(TagsActivity::class.java, intent).setup().get()
        idle()
        val input = tags.requireViewById<EditText>(R.id.tags_input_edit_text)
        val group = tags.requireViewById<ViewGroup>(R.id.tags_input_group)
        // Rereads the group on every call; mapNotNull skips children without an item_chip, such as
        // the text input row.
        val chips = { (0 until group.childCount).mapNotNull { group.getChildAt(it).findViewById<Chip>(R.id.item_chip) } }
        listOf("river", "moss").forEach {
            input.setText(it)
            // Idles after each add so the chip exists before the next text is set.
            tags.requireViewById<View>(R.id.tags_add_tag).performClick()
            idle()
        }
        assertEquals(listOf("river", "moss"), chips().map { it.text.toString() })
        // Removes "moss" by its close icon, leaving only "river".
        chips().last().performCloseIconClick()
        idle()
        assertEquals(listOf("river"), chips().map { it.text.toString() })
        // One press of the delete key on a typed letter erases the letter and leaves the tags.
        input.setText("m")
        // Puts the cursor after the letter, so the delete key has a character before it to erase.
        input.setSelection(1)
        // Sends key down and key up, as one real key press does.
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        idle()
        assertEquals("", input.text.toString())
        assertEquals(listOf("river"), chips().map { it.text.toString() })
        // Left in the input without clicking add; the stored set expected below includes it, so
        // done must take pending text as a tag.
        input.setText("family")
        tags.requireViewById<View>(R.id.tags_done).performClick()
        idle()

        val repository = TagDatabaseRepository.getInstance(app)
        // Storing runs asynchronously, so this polls the repository, calling its suspend function
        // through runBlocking each time. Comparing sets ignores order and duplicates.
        waitFor("tags stored") { runBlocking { repository.loadTagsForIdentifier(tourId, TagType.TOUR) }.toSet() == setOf("river", "family") }
        assertTrue(tags.isFinishing)
        // Done must lead back to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(tags).nextStartedActivity.component!!.className)
    }
}
