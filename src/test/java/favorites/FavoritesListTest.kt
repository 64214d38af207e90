/*
 * Runs the real main activity under Robolectric with two favourites seeded through the location
 * repository, then opens the favourites list sheet on top. openList does the seeding and opening,
 * and titles reads the row titles after a layout. The first test checks the rows' on-screen boxes
 * and then removes a row with a swipe callback, verifying the result in both the list and the
 * repository. The second test sends the favourites out through the export action and back in
 * through the import action, answering each document-picker request with a file Uri.
 */
package favorites

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import app.storage.LocationDatabaseRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import start.Screens.await
import start.Screens.layout
import start.Screens.boxOnScreen
import start.Screens.tapOnScreen
import android.graphics.Rect
import org.junit.Assert.assertFalse

/** P4: the favourites list shows the stored favourites; swipe removes one; export and import actions. */
@RunWith(RobolectricTestRunner::class)
class FavoritesListTest {

    /**
     * Both getters run on each access, so every use fetches the current application and asks
     * getInstance for the repository with it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val repo get() = LocationDatabaseRepository.getInstance(app)

    /** The app with two stored favourites and the favourites list, shown as the place sheet shows it when a favourite is closed. */
    private fun openList(): Pair<MainActivity, FavoriteListBottomSheetFragment> {
        // The favourites are stored before the activity is built; runBlocking returns only after
        // both suspend calls have finished.
        runBlocking {
            repo.addFavoriteLocationFromCoordinate(Wgs84Coordinate(46.951081, 7.438637), "Sternwarte", 549.0)
            repo.addFavoriteLocationFromCoordinate(Wgs84Coordinate(46.758, 7.628), "Thun", 560.0)
        }
        // Set before the activity is built, so it is already in place when setup runs.
        AppPreferences.get(app).setOnboardingFinished()
        // A zero animator scale makes animations end at once, so row removal and sheet transitions
        // don't leave views at in-between alpha or positions.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the startup work posted to the main looper before the sheet is shown.
        shadowOf(Looper.getMainLooper()).idle()
        val fm = main.supportFragmentManager
        FavoriteListBottomSheetFragment.newInstance().show(fm)
        // The safe cast gives null while the container holds any other fragment, so the awaited
        // value is the list fragment itself.
        val list = await("favourites list") { fm.findFragmentById(R.id.bottom_sheet_fragment_container) as? FavoriteListBottomSheetFragment }
        return main to list
    }

    /**
     * Titles come in child order, not adapter order, and children without a title view are dropped
     * by mapNotNull.
     */
    private fun titles(list: FavoriteListBottomSheetFragment): List<String> {
        val recycler = list.requireView().requireViewById<RecyclerView>(R.id.favorite_list_recycler_view)
        // Laid out first so the recycler's children exist and are bound before they are read.
        layout(recycler)
        return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView>(R.id.poi_favorite_title)?.text?.toString() }
    }

    @Test
    fun listShowsTheStoredFavouritesAndASwipeRemovesOne() {
        val (main, list) = openList()
        // Sorted before comparing because only the set of titles is checked; takeIf gives null,
        // and await keeps trying, until exactly these two titles appear.
        await("two rows") { titles(list).takeIf { it.sorted() == listOf("Sternwarte", "Thun") } }
        // The rows are on screen, and the close button is clear of the list's actions button.
        val recycler = list.requireView().requireViewById<RecyclerView>(R.id.favorite_list_recycler_view)
        // Each row needs a positive on-screen height and full alpha.
        for (i in 0 until recycler.childCount) assertTrue(boxOnScreen(main, recycler.getChildAt(i)).height() > 0 && recycler.getChildAt(i).alpha == 1f)
        val close = boxOnScreen(main, list.requireView().requireViewById(R.id.bottom_sheet_close_button))
        // Rect.intersects is true only for a positive-area overlap, so boxes that merely share an
        // edge still pass.
        assertFalse(Rect.intersects(close, boxOnScreen(main, list.requireView().requireViewById(R.id.favorite_list_actions_button))))

        // Looked up by title because the row order isn't fixed; indexOf would give -1 if "Thun"
        // were missing.
        val row = titles(list).indexOf("Thun")
        // The swipe callback is called directly with the child index, which is the adapter
        // position here because both rows are laid out from the top.
        list.onSwipedStart(row)
        await("one row") { titles(list).takeIf { it == listOf("Sternwarte") } }
        // Reading the repository confirms that the swipe deleted the stored favourite, not only
        // the row.
        assertEquals(listOf("Sternwarte"), runBlocking { repo.getAllFavoriteLocations() }.map { it.label.title })
    }

    @Test
    fun exportActionWritesTheFavouritesAndImportActionReadsAFile() {
        val (main, list) = openList()
        await("rows") { titles(list).takeIf { it.containsAll(listOf("Sternwarte", "Thun")) } }

        // Opens the actions sheet, clicks the item with [id] and returns the intent the activity
        // started for a result; each step is awaited because fragments and views appear on later
        // looper turns.
        fun action(id: Int): Intent {
            tapOnScreen(main, list.requireView().requireViewById(R.id.favorite_list_actions_button))
            val sheet = await("actions sheet") { list.childFragmentManager.findFragmentByTag(FavoritesActionsBottomSheet.TAG) as? FavoritesActionsBottomSheet }
            // The sheet's view is awaited separately because it is null until the fragment has
            // created it.
            await("actions shown") { sheet.view }.requireViewById<View>(id).performClick()
            return await("document picker") { shadowOf(main).nextStartedActivityForResult }.intent
        }

        val exported = File(app.cacheDir, "favourites-out.gpx")
        val export = action(R.id.action_favorites_export)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.action)
        // RESULT_OK with the file Uri as data is delivered as the picker's answer, so the export
        // writes into this file.
        shadowOf(main).receiveResult(export, Activity.RESULT_OK, Intent().setData(Uri.fromFile(exported)))
        // A non-empty file means the write has landed; the write may finish after the result is
        // delivered, which is why this is awaited.
        val gpx = await("export written") { exported.takeIf { it.length() > 0 }?.readText() }
        assertTrue(gpx.contains("Sternwarte") && gpx.contains("Thun"))

        val incoming = File(app.cacheDir, "favourites-in.gpx")
        // Renaming both titles in the exported text makes an import whose names can only have come
        // from this file.
        incoming.writeText(gpx.replace("Sternwarte", "Gurten").replace("Thun", "Bantiger"))
        val import = action(R.id.action_favorites_import)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, import.action)
        shadowOf(main).receiveResult(import, Activity.RESULT_OK, Intent().setData(Uri.fromFile(incoming)))
        await("imported rows") { titles(list).takeIf { it.containsAll(listOf("Gurten", "Bantiger")) } }
        // The latest toast must be the import success message.
        assertEquals(app.getString(R.string.favorites_import_success), ShadowToast.getTextOfLatestToast())
    }
}
