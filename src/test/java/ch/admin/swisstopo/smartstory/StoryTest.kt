package ch.admin.swisstopo.smartstory

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import ch.admin.swisstopo.R
import imaging.StoryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import start.Screens.await
import start.Screens.idle
import start.Screens.waitFor
import start.Screens.sheet
import start.Screens.startWithTourDetail
import start.Screens.texts
import start.Screens.boxOnScreen
import start.Screens.tapOnScreen
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** T8: the tour story from a tour's detail sheet: map background and the chosen sticker made, the composed image shared, saved and sent to an Instagram story. */
// The sticker is shown from its file URI, which only native graphics decode on SDK 35.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StoryTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun storyOfATourIsSharedAsAnImage() {
        val gpx = """<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Aare</name><trkseg>
            <trkpt lat="46.95" lon="7.44"><ele>540</ele></trkpt><trkpt lat="46.96" lon="7.45"><ele>560</ele></trkpt><trkpt lat="46.97" lon="7.47"><ele>600</ele></trkpt></trkseg></trk></gpx>"""
        val (main, tourId) = startWithTourDetail(gpx)
        // The statistics' speed factor keeps to one line on a phone's 360 dp.
        val speed = sheet(main)!!.requireView().requireViewById<TextView>(R.id.tour_detail_speed_factor)
        main.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 360, 1920) }
        assertTrue(speed.text.isNotEmpty() && speed.lineCount == 1)
        // Its actions read on the white sheet; "Create tour story" is tapped where it is drawn, the sheet dragged up.
        val storyButton = sheet(main)!!.requireView().requireViewById<TextView>(R.id.tour_detail_story_button)
        assertTrue(ColorUtils.calculateContrast(storyButton.currentTextColor, Color.WHITE) >= 4.5)
        (sheet(main) as BottomSheetFragment).applyState(BottomSheetBehavior.STATE_EXPANDED)
        idle()
        tapOnScreen(main, storyButton)

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, intent.component!!.className)
        assertEquals(tourId, intent.getLongExtra("ARG_TOUR_ID", -1))
        val story = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
        waitFor("map background and sticker made") {
            story.requireViewById<View>(R.id.share_background_photo_image)?.isVisible == true &&
                story.requireViewById<View>(R.id.share_sticker_image)?.isVisible == true
        }
        // The controls say what they do; the sticker's retry stays hidden.
        assertEquals(listOf("Text", "Map", "Profile", "Change background", "Share"), texts(story.requireViewById(R.id.share_root)))
        // "Change background" offers its actions by name (resetting the map only once a photo is the background); Cancel closes it.
        story.requireViewById<View>(R.id.share_button_change_background_image).performClick()
        val background = await("background options") { story.supportFragmentManager.fragments.firstOrNull { it is SmartStoryOptionsBottomSheet }?.view }
        assertEquals(listOf("Cancel", "Take photo", "Choose from gallery"), texts(background))
        background.requireViewById<View>(R.id.action_cancel).performClick()
        waitFor("background options closed") { story.supportFragmentManager.fragments.none { it is SmartStoryOptionsBottomSheet } }
        // The profile sticker chosen in the sticker group is the one the story takes.
        story.requireViewById<View>(R.id.smart_story_radio_button_profil).performClick()
        val model = ViewModelProvider(story)[ShareViewModel::class.java]
        waitFor("profile sticker made") { model.stickerType.value == StoryItem.PROFILE && model.stickerFiles[StoryItem.PROFILE] != null }
        assertFalse(story.requireViewById<RadioButton>(R.id.smart_story_radio_button_text).isChecked)

        tapOnScreen(story, story.requireViewById(R.id.share_start))
        waitFor("share options") { story.supportFragmentManager.fragments.any { it is ShareOptionFragment && it.view != null } }
        val options = story.supportFragmentManager.fragments.first { it is ShareOptionFragment }.requireView()
        // The options sheet is as tall as its buttons: the story stays in sight above them.
        assertTrue(boxOnScreen(story, options.requireViewById(R.id.share_option_root)).top > 1920 / 2)
        tapOnScreen(story, options.requireViewById(R.id.share_button))
        idle()

        val chooser = shadowOf(story).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val image = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertTrue(app.contentResolver.openInputStream(image)!!.use { it.readBytes() }.size > 1000)

        // Save: the document picker's file receives the composed PNG.
        tapOnScreen(story, options.requireViewById(R.id.save_button))
        val create = shadowOf(story).nextStartedActivity
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        val target = File(app.cacheDir, "story.png")
        shadowOf(story).receiveResult(create, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        waitFor("story saved") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.smart_story_toast_message) }
        assertTrue(target.length() > 1000)

        // Instagram: with the app installed, a story intent carries the map background and the sticker.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.instagram.android" })
        tapOnScreen(story, options.requireViewById(R.id.insta_share_button))
        val insta = shadowOf(story).nextStartedActivity
        assertEquals("com.instagram.share.ADD_TO_STORY", insta.action)
        assertTrue(insta.data != null && insta.getParcelableExtra("interactive_asset_uri", Uri::class.java) != null)
    }
}
