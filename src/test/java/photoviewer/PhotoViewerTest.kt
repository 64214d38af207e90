package photoviewer

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.geology.ImageModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Screens.layout

/** A4: the photo viewer shows the images it is given and keeps them when its screen is recreated; its licence link and close button take a finger's tap. */
@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest {

    /** A finger's tap on the middle of [view] where the viewer's own window shows it, laid out at 1080 x 1920. */
    private fun tapInViewer(viewer: DialogFragment, view: View) {
        val root = viewer.dialog!!.window!!.decorView
        layout(root)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        assertTrue("$view at ${at.toList()}", view.isShown && view.width > 0 && view.height > 0 && at[1] + view.height <= 1920)
        val (x, y) = at[0] + view.width / 2f to at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        for ((action, time) in listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50))
            root.dispatchTouchEvent(MotionEvent.obtain(t, time, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun viewerSurvivesRecreationWithItsImages() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val images = listOf(
            ImageModel("https://static.tiles.example/a.jpg", null, "https://static.tiles.example/a_t.jpg", "Aare", "©", null, 1.5),
            ImageModel("https://static.tiles.example/b.jpg", null, "https://static.tiles.example/b_t.jpg", null, "©", null, 0.75, "CC BY 4.0", "https://licence.example/by"),
        )
        PhotoViewerDialogFragment.newInstance(controller.get().supportFragmentManager, images, 1)
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<PhotoViewerDialogFragment>().single()
        assertTrue(restored.dialog?.isShowing == true)
        @Suppress("DEPRECATION")
        assertEquals(images, restored.requireArguments().getParcelableArrayList<ImageModel>("ARG_IMAGES"))

        // The second image's licence opens its page; the close button closes the viewer.
        tapInViewer(restored, restored.requireView().requireViewById(R.id.imageLicense))
        val page = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://licence.example/by", page?.action to page?.dataString)
        tapInViewer(restored, restored.requireView().requireViewById(R.id.closeButton))
        assertTrue(restored.dialog?.isShowing != true)
    }
}
