/*
 * Robolectric tests of the all-tours sheet. Each test goes through openAllTours: it empties the
 * shared tour store, imports GPX tracks built by gpx, lets an optional callback add tags, starts
 * MainActivity and opens the sheet from the home sheet's show-all button. The tests then drive the
 * sheet through taps and check two things: the adapter's order, read by titles, and the stored
 * tours, read through TourDatabaseRepository. sortBy, clickRow and fab are small steps that the
 * test bodies combine. Work that the app posts runs only when idle or waitFor advances the looper,
 * so each step waits before it checks anything.
 */
package tours

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.storage.TagDatabaseRepository
import app.storage.TourDatabaseRepository
import app.publictransport.ComposeTaps
import ch.admin.swisstopo.app.shared.database.TagType
import app.tours.items.TourOverviewItem
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.helpcontact.HelpAndContactActivity
import ch.admin.swisstopo.app.shared.database.TourSortOrder
import ch.admin.swisstopo.app.shared.database.TourSortType
import ch.admin.swisstopo.app.shared.database.TourSorting
import home.HomeBottomSheetFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tours.filter.TourFilterBottomSheetFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.app.AlertDialog
import android.content.DialogInterface
import start.Screens.boxOnScreen
import start.Screens.idle
import start.Screens.layout
import start.Screens.waitFor
import start.Screens.sheet
import start.Screens.chooseAddTourOption
import start.Screens.tapOnScreen

/** T1, T3: the all-tours list from the home sheet (sort, filter, delete, export) and a new tour drawn from its add-tour menu. */
@RunWith(RobolectricTestRunner::class)
class AllToursTest {

    /**
     * A getter, so each use resolves the running test's application instead of keeping one from an
     * earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A straight track of [km] kilometres going north from Bern. */
    private fun gpx(name: String, km: Int) = buildString {
        // The track has km + 1 points, each 0.009° of latitude (about 1 km) north of the last, and
        // it gains 10 m per point. For km = 2 the points lie at 46.95, 46.959 and 46.968 with
        // heights 540, 550 and 560. A track therefore never descends.
        append("""<?xml version="1.0" encoding="UTF-8"?><gpx version="1.1" creator="t" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>$name</name><trkseg>""")
        for (i in 0..km) append("""<trkpt lat="${46.95 + i * 0.009}" lon="7.44"><ele>${540 + i * 10}</ele></trkpt>""")
        append("</trkseg></trk></gpx>")
    }

    /**
     * Sizes the list exactly to 1080 × 3000 so that rows get bound even though the list is not
     * attached to a real window.
     */
    private fun RecyclerView.clickRow(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 3000)
        scrollToPosition(position)
        // A second measure and layout pass is needed because scrollToPosition only takes effect on
        // the next layout. Without it, a row that starts off screen has no view holder.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 3000)
        // The error message dumps the list's state so that a missing row can be diagnosed from the
        // test output.
        val holder = findViewHolderForAdapterPosition(position)
            ?: error("no row $position: items ${adapter?.itemCount}, children $childCount, attached $isAttachedToWindow, manager $layoutManager, size $width x $height")
        holder.itemView.performClick()
        // Lets the work posted by the click run before the caller checks anything.
        idle()
    }

    /** Stores the tours, starts the app and opens "show all" on the home sheet. */
    private fun openAllTours(vararg tours: Pair<String, Int>, stored: (TourDatabaseRepository) -> Unit = {}): Pair<MainActivity, AllToursFragment> {
        // Marks onboarding as done before the activity is built, since MainActivity reads the
        // preferences as it starts.
        AppPreferences.get(app).setOnboardingFinished()
        val repository = TourDatabaseRepository.getInstance(app)
        runBlocking {
            // The stored tours outlive a test in this JVM: each test starts from its own.
            repository.getTours(TourSorting(TourSortOrder.ASCENDING, TourSortType.ALPHABETIC)).forEach { repository.deleteTour(it.id) }
            // Each name becomes a stored tour whose title is that name and whose length is roughly
            // km kilometres.
            tours.forEach { (name, km) -> repository.importTour(gpx(name, km), ExportFormat.GPX) }
        }
        // Runs after the imports so the callback can look up the new tour ids, and before the
        // activity starts so the app sees whatever it stores.
        stored(repository)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A lambda so the sheet and its view are looked up again on every poll. It yields null
        // while the home sheet or its view is absent.
        val showAll = { (sheet(main) as? HomeBottomSheetFragment)?.view?.requireViewById<View>(R.id.home_show_all_tours) }
        waitFor("home sheet offers all tours") { showAll()?.isVisible == true }
        showAll()!!.performClick()
        waitFor("all tours sheet") { sheet(main) is AllToursFragment }
        val all = sheet(main) as AllToursFragment
        // Polls up to 100 times, 100 ms apart, and stops as soon as the adapter holds one row per
        // seeded tour. The assertion that follows reports the header text if the count never
        // matches.
        for (i in 0 until 100) { idle(); if (titles(all).size == tours.size) break; Thread.sleep(100) }
        assertEquals("all tours listed (" + all.binding.allToursTitle.text + ")", tours.size, titles(all).size)
        return main to all
    }

    /**
     * Reads titles from the adapter's items rather than from laid-out rows, so rows that are off
     * screen are included, in adapter order.
     */
    private fun titles(all: AllToursFragment): List<String> {
        val adapter = all.binding.allToursList.adapter as TourOverviewAdapter
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as TourOverviewItem).tour.title }
    }

    private fun fab(all: AllToursFragment, description: String): View {
        val bar = all.bottomButtonLayout
        // Picks the bottom bar child by its content description. first throws if no child matches.
        return (0 until bar.childCount).map { bar.getChildAt(it) }.first { it.contentDescription == description }
    }

    private fun sortBy(main: MainActivity, all: AllToursFragment, type: TourSortType) {
        tapOnScreen(main, all.binding.sortButton)
        waitFor("sorting sheet") { sheet(main) is TourSortingBottomSheet }
        // Clicks the row at the enum ordinal, which relies on the sorting list showing the types
        // in TourSortType's declaration order.
        sheet(main)!!.requireView().requireViewById<RecyclerView>(R.id.sorting_recycler_view).clickRow(type.ordinal)
        main.onBackPressedDispatcher.onBackPressed()
        // Identity check: back must return to the same AllToursFragment instance, with its view
        // still alive.
        waitFor("back at all tours") { sheet(main) === all && all.view != null }
    }

    @Test
    fun showAllListsSortsDeletesAndExportsTours() {
        val (main, all) = openAllTours("Cher" to 3, "Aare" to 1, "Doubs" to 4, "Birs" to 2)
        // Shown count over stored count: all four tours pass the initial (empty) filter.
        assertEquals("4/4", all.binding.allToursTitle.text.toString())
        // Sort button, count and filter stand above the list, which takes the rest of the sheet.
        val header = listOf(all.binding.sortButton, all.binding.allToursTitle, all.binding.filterButton).map { boxOnScreen(main, it).bottom }
        // Index 1 of getLocationOnScreen is the y coordinate of the list's top edge.
        val listTop = IntArray(2).also { all.binding.allToursList.getLocationOnScreen(it) }[1]
        assertTrue("header $header, list from $listTop", header.all { it <= listTop })
        // Each row's profile is the small preview, without the full profile's height labels.
        layout(all.binding.allToursList)
        // The bitmap is only a drawing target. The shadow canvas records what was drawn: whether a
        // path was drawn and how many text draws occurred.
        val canvas = Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888))
        val profile = all.binding.allToursList.getChildAt(0).requireViewById<View>(R.id.tour_overview_item_preview)
        // Keeps redrawing until the profile has produced a path, because the preview may be
        // computed asynchronously.
        waitFor("row profile drawn") { profile.draw(canvas); shadowOf(canvas).hasDrawnPath() }
        // No text draw at all means that no height labels were painted.
        assertEquals(0, shadowOf(canvas).textHistoryCount)

        // Sorting: alphabetic; the same row chosen again reverses the order.
        sortBy(main, all, TourSortType.ALPHABETIC)
        waitFor("alphabetic order") { titles(all) == listOf("Aare", "Birs", "Cher", "Doubs") }
        // Choosing the active sort type a second time flips the order to descending.
        sortBy(main, all, TourSortType.ALPHABETIC)
        waitFor("reversed") { titles(all) == listOf("Doubs", "Cher", "Birs", "Aare") }

        // Multi-select from the bar's edit button: pick two tours, export asks for a folder, delete removes them after confirming.
        tapOnScreen(main, fab(all, "Edit tours"))
        // In the reversed order, row 0 is Doubs and row 3 is Aare. Deleting them leaves Cher and
        // Birs, in that order.
        all.binding.allToursList.clickRow(0)
        all.binding.allToursList.clickRow(3)
        assertEquals("2", all.requireView().rootView.requireViewById<TextView>(R.id.all_tours_selection_counter).text.toString())
        tapOnScreen(main, all.requireView().rootView.requireViewById(R.id.all_tours_export_selection))
        // Export only launches the folder picker. No result is fed back, so nothing is written.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(main).nextStartedActivityForResult.intent.action)
        tapOnScreen(main, all.requireView().rootView.requireViewById(R.id.all_tours_delete_selection))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("two tours left") { titles(all) == listOf("Cher", "Birs") }
        // The store must agree with the list: 4 seeded tours minus 2 deleted leaves 2.
        assertEquals(2, runBlocking { TourDatabaseRepository.getInstance(app).getTours(TourSorting(TourSortOrder.ASCENDING, TourSortType.ALPHABETIC)) }.size)
    }

    @Test
    fun aTagChipShowsOnlyTheToursWithThatTag() {
        val (main, all) = openAllTours("Cher" to 3, "Aare" to 1, "Doubs" to 4, "Birs" to 2) { repository ->
            val ids = runBlocking { repository.getTours(TourSorting(TourSortOrder.ASCENDING, TourSortType.ALPHABETIC)) }.associate { it.title to it.id }
            runBlocking {
                // Aare gets both tags and Birs only "family", so "river" selects exactly one tour.
                TagDatabaseRepository.getInstance(app).setTags(arrayListOf("river", "family"), ids.getValue("Aare"), TagType.TOUR)
                TagDatabaseRepository.getInstance(app).setTags(arrayListOf("family"), ids.getValue("Birs"), TagType.TOUR)
            }
        }
        // The stored tags stand as chips above the list; a tap on one keeps the tours that carry it.
        val chips = all.binding.composeViewFilterAndTags
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(chips).containsAll(listOf("river", "family")) })
        assertTrue(ComposeTaps.tap(chips) { it == "river" })
        // Header reads 1/4: one tour shown out of four stored.
        waitFor("only the river tour") { titles(all) == listOf("Aare") && all.binding.allToursTitle.text.toString() == "1/4" }
    }

    @Test
    fun drawFromTheAddTourMenuStoresANewTour() {
        val (main, all) = openAllTours("Cher" to 3, "Aare" to 1, "Doubs" to 4, "Birs" to 2)

        chooseAddTourOption(main, all, R.id.action_new_draw)
        // The first time the smart-drawing introduction comes first: each page's title and text lie whole on screen.
        val help = shadowOf(main).nextStartedActivityForResult.intent
        val intro = Robolectric.buildActivity(HelpAndContactActivity::class.java, help).setup().get()
        val pages = listOf(R.string.tour_onboarding_title_tags to R.string.tour_onboarding_how_it_works_tags,
            R.string.tour_onboarding_title_color to R.string.tour_onboarding_how_it_works_color,
            R.string.tour_onboarding_title_type to R.string.tour_onboarding_how_it_works_type,
            R.string.tour_onboarding_title_draw to R.string.tour_onboarding_how_it_works_draw)
        // Each of the four pages must show its title and text before Continue moves on. Continue
        // on the last page finishes the activity with RESULT_OK.
        for ((title, text) in pages) {
            layout(intro.window.decorView)
            assertTrue(ComposeTaps.waitFor { ComposeTaps.onScreen(intro.window.decorView).containsAll(listOf(app.getString(title), app.getString(text))) })
            tapOnScreen(intro, intro.requireViewById(R.id.help_and_contact_button_continue))
        }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(intro).resultCode)
        // The introduction's result is handed back to MainActivity by hand, which lets the drawing
        // start.
        shadowOf(main).receiveResult(help, android.app.Activity.RESULT_OK, Intent())
        waitFor("tour detail of the new tour") { sheet(main) is TourDetailBottomSheetFragment }
        waitFor("new tour stored") {
            // 5 is the four seeded tours plus the newly drawn one.
            runBlocking { TourDatabaseRepository.getInstance(app).getTours(TourSorting(TourSortOrder.ASCENDING, TourSortType.ALPHABETIC)) }.size == 5
        }
    }

    @Test
    fun importFromTheAddTourMenuTakesAKmlTourAndRefusesAFileWithoutOne() {
        val (main, all) = openAllTours("Cher" to 3, "Aare" to 1, "Doubs" to 4, "Birs" to 2)
        val repository = TourDatabaseRepository.getInstance(app)
        // Queries the store again on every call, so it reflects imports made after this point.
        val count = { runBlocking { repository.getTours(TourSorting(TourSortOrder.ASCENDING, TourSortType.ALPHABETIC)) }.size }
        // Opens the import picker from the add-tour menu and answers it with the file's URI, as if
        // the user had picked that file.
        fun pick(file: java.io.File) {
            chooseAddTourOption(main, all, R.id.action_new_tour_import)
            idle()
            val picker = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
            shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
            idle()
        }

        // A .kml file that holds no tour: nothing is imported, the list stays.
        pick(java.io.File(app.cacheDir, "notes.kml").apply { writeText("just some notes") })
        assertTrue(sheet(main) === all)
        assertEquals(4, count())

        // A single LineString with three lon,lat,height triples is enough for an importable tour
        // named Emme.
        pick(java.io.File(app.cacheDir, "emme.kml").apply {
            writeText("""<?xml version="1.0"?><kml xmlns="http://www.opengis.net/kml/2.2"><Document><name>Emme</name><Placemark><name>Emme</name>
                <LineString><coordinates>7.60,46.95,600 7.61,46.96,620 7.63,46.97,650</coordinates></LineString></Placemark></Document></kml>""")
        })
        waitFor("tour detail of the imported tour") { sheet(main) is TourDetailBottomSheetFragment }
        waitFor("KML tour stored") { count() == 5 }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun theFilterSheetKeepsTheToursOfTheChosenDistance() {
        // The tours only climb: the descent slider still has its one step (0 to 100 m) and is drawn.
        val (main, all) = openAllTours("Cher" to 3, "Aare" to 1, "Doubs" to 4, "Birs" to 2) { repository ->
            val ids = runBlocking { repository.getTours(TourSorting(TourSortOrder.ASCENDING, TourSortType.ALPHABETIC)) }.associate { it.title to it.id }
            // Aare (1 km) and Doubs (4 km) carry "river", so the later distance filter leaves only
            // one river tour.
            runBlocking { listOf("Aare", "Doubs").forEach { TagDatabaseRepository.getInstance(app).setTags(arrayListOf("river"), ids.getValue(it), TagType.TOUR) } }
        }
        tapOnScreen(main, all.binding.filterButton)
        waitFor("filter sheet") { sheet(main) is TourFilterBottomSheetFragment }
        val filter = sheet(main)!!.requireView()
        // The gpx tracks only climb, so the descent slider shows its single 0–100 m step. "4
        // Tours" is the count the filter would keep.
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(filter).containsAll(listOf("0 - 5 km", "Descent", "0 - 100 m", "4 Tours")) })

        // The distance's upper thumb let go at 56 % of 5 km snaps to 3 km: the 1 and 2 km tours are left.
        assertTrue(ComposeTaps.slide(filter, 3, 0.56f))
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(filter).containsAll(listOf("0 - 3 km", "2 Tours")) })
        assertTrue(ComposeTaps.tap(filter) { it == "Show" })
        // Sorted, because the test does not fix the list's order after filtering.
        waitFor("the two shortest tours listed") { sheet(main) === all && all.view != null && titles(all).sorted() == listOf("Aare", "Birs") }
        assertEquals("2/4", all.binding.allToursTitle.text.toString())
        // The river tag then keeps the one river tour of those, and the header counts that one.
        assertTrue(ComposeTaps.tap(all.binding.composeViewFilterAndTags) { it == "river" })
        waitFor("the short river tour") { titles(all) == listOf("Aare") }
        assertEquals("1/4", all.binding.allToursTitle.text.toString())
    }
}
