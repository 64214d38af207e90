package photoviewer

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import ch.admin.swisstopo.geology.ImageModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A4: the photo viewer shows the images it is given and keeps them when its screen is recreated. */
@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest {

    @Test
    fun viewerSurvivesRecreationWithItsImages() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val images = listOf(
            ImageModel("https://static.tiles.example/a.jpg", null, "https://static.tiles.example/a_t.jpg", "Aare", "©", null, 1.5),
            ImageModel("https://static.tiles.example/b.jpg", null, "https://static.tiles.example/b_t.jpg", null, "©", null, 0.75),
        )
        PhotoViewerDialogFragment.newInstance(controller.get().supportFragmentManager, images, 1)
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<PhotoViewerDialogFragment>().single()
        assertTrue(restored.dialog?.isShowing == true)
        @Suppress("DEPRECATION")
        assertEquals(images, restored.requireArguments().getParcelableArrayList<ImageModel>("ARG_IMAGES"))
    }
}
