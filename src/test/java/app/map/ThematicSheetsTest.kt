/*
 * Drives the main screen through map taps and checks which fragment lands in the bottom-sheet
 * container and what text it shows. Each test starts the activity with chosen background and
 * overlay layers through startWithLayers, then taps points with tapMapAt. It then polls the
 * container, with awaitSheet or an inline loop, stepping the main looper in 20 ms slices and
 * sleeping between them so work on other threads can post its result. Views whose positions are
 * read or whose rows are clicked are first measured and laid out by tall or by an explicit measure
 * and layout.
 */
package app.map

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.calvozo.CalvoZoFragment
import app.evrovik.EvroVikBottomSheet
import app.herdenschutz.HerdenschutzBottomSheet
import app.publictransport.StationDeparturesBottomSheetFragment
import app.revisions.details.RevisionDetailsFragment
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import fenlatro.FenlaTroFragment
import geology.poi.GeologyBottomSheetFragment
import geology.poi.GeologyPoiInfoBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.junit.Test
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pririvio.PririVioBottomSheet
import rennoro.ui.RennoroBottomSheetFragment
import start.Screens.all
import start.Screens.layout
import start.Screens.startWithLayers
import start.Screens.tapMapAt
import start.Screens.texts
import uas.UasActivityZoneSheet
import wellenia.WelleniaBottomSheetFragment
import java.time.Duration

/** P3: a tap on a feature of a shown thematic layer opens its sheet showing that feature's data (the map stand-in's features near Bern and the Oberland). */
@RunWith(RobolectricTestRunner::class)
class ThematicSheetsTest {

    /** The sheet in the bottom-sheet container once it is of [type] and shows [text] (views and Compose). */
    private fun awaitSheet(main: MainActivity, type: Class<*>, text: String): Fragment {
        // Declared outside the loop so the failure message can name whatever the container held on
        // the last try.
        var sheet: Fragment? = null
        // At most 100 rounds, each advancing the looper 20 ms and sleeping 20 ms.
        for (i in 0 until 100) {
            // idleFor moves the paused main looper's clock forward and runs what falls due, so
            // delayed posts progress; a plain idle would not move time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            sheet = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
            // Both must hold. A sheet of the right class still filling in its data keeps the loop
            // going, and so does an older sheet whose text happens to match. The match is by
            // substring, so the text may be part of a longer line.
            if (type.isInstance(sheet) && texts(sheet!!.requireView()).any { text in it }) return sheet
            // The real sleep gives background threads wall-clock time, which the looper's clock
            // does not.
            Thread.sleep(20)
        }
        // Names the last sheet's class and texts, or null for both when the container stayed
        // empty.
        throw AssertionError("expected ${type.simpleName} showing '$text', found ${sheet?.javaClass?.simpleName}: ${sheet?.view?.let { texts(it) }}")
    }

    @Test
    fun tapsOnFeaturesOfTheShownLayersOpenTheirSheetsWithTheTappedData() {
        // All overlays are on at once, so each tap has to pick the feature at its point among
        // several layers.
        val main = startWithLayers(BackgroundMapLayer.GEOLOGIE, listOf(MapLayer.GEOLOGIE_POIS, MapLayer.LUFTFAHRT_UAS_AKTIVITAETSZONEN,
            MapLayer.WILDRUHEZONEN_VECTOR, MapLayer.HERDENSCHUTZ, MapLayer.GESPERRTE_WEGE, MapLayer.SKI_ROUTEN, MapLayer.UNTERKUENFTE_WINTER,
            MapLayer.GESPERRT_RENNORO, MapLayer.OEV_HALTESTELLEN, MapLayer.DROHNEN))
        // Each case pairs a tap point with the expected sheet class and a text that only that
        // feature's data puts there. Cases run in order on one screen, so each later tap comes
        // while the previous sheet is open.
        val cases: List<Triple<Pair<Double, Double>, Class<*>, String>> = listOf(
            Triple(46.935 to 7.395, GeologyBottomSheetFragment::class.java, "Untere Süsswassermolasse"),
            Triple(46.7155 to 8.2155, GeologyPoiInfoBottomSheetFragment::class.java, "Vom Fluss in den Kalk gesägte Schlucht"),
            Triple(46.875 to 7.49, UasActivityZoneSheet::class.java, "Modellflugplatz Belp"),
            Triple(46.717 to 7.44, PririVioBottomSheet::class.java, "Gantrisch Nord"),
            Triple(46.7375 to 7.4595, HerdenschutzBottomSheet::class.java, "Alp Obere Gurnigel"),
            Triple(46.6315 to 8.3345, EvroVikBottomSheet::class.java, "Wanderweg Gelmersee"),
            Triple(46.3995 to 7.5275, CalvoZoFragment::class.java, "Wildstrubel"),
            Triple(46.6128 to 7.9417, FenlaTroFragment::class.java, "Berghaus Männlichen"),
            Triple(46.7535 to 7.6035, RennoroBottomSheetFragment::class.java, "Schiessplatz Thun"),
            Triple(46.6906 to 7.8689, StationDeparturesBottomSheetFragment::class.java, "Interlaken Ost"),
        )
        for ((at, type, text) in cases) {
            // The pair's first and second values go to tapMapAt as its two coordinate arguments.
            tapMapAt(main, at.first, at.second)
            // The view is taken only after the sheet matched, so it exists.
            val sheet = awaitSheet(main, type, text).requireView()
            // The geology sheet's labels sit above their values, its legend buttons drawn; the wildlife sheet opens with its title, each label before its value.
            if (type == GeologyBottomSheetFragment::class.java) {
                // Laid out first, because top and bottom stay zero until a layout pass, which
                // would make the comparison below hold trivially.
                layout(sheet)
                // single() fails if either text is found in no view or in more than one, so the
                // label and value found are unambiguous.
                val (label, value) = listOf("Genesis", "fluviatil").map { t -> ArrayList<View>().also { sheet.findViewsWithText(it, t, View.FIND_VIEWS_WITH_TEXT) }.single() }
                // A non-null drawable shows the info button's icon was set.
                assertTrue(value.top >= label.bottom && sheet.requireViewById<ImageButton>(R.id.geological_area_info_button).drawable != null)
            }
            // take(4) checks only the opening order: feature name, layer title, protection-period
            // label, then its value. Later texts are not compared.
            if (type == PririVioBottomSheet::class.java) assertEquals(listOf(text, main.getString(R.string.layer_wildruhezonen_vector),
                main.getString(R.string.wild_region_protection_period_label), "1.12.-30.4."), texts(sheet).take(4))
        }
        // A map-error report of the revision layer (on while the app is online).
        tapMapAt(main, 46.97, 7.39)
        // No layer for this sheet is passed to startWithLayers; the match on the report's
        // identifier is the whole check.
        awaitSheet(main, RevisionDetailsFragment::class.java, "REV-4711")

        // HTML info: the sheet's web view gets the page.
        tapMapAt(main, 46.9141, 7.4997)
        // Polled by hand, because awaitSheet needs visible text, while this sheet's content is a
        // web view whose HTML is read from its shadow.
        var loaded: String? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val sheet = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
            // Any step of this chain may be null while the sheet opens or while another type is on
            // top, so the loop just retries.
            val web = (sheet as? WelleniaBottomSheetFragment)?.view?.all()?.filterIsInstance<WebView>()?.firstOrNull()
            // lastLoadDataWithBaseURL is Robolectric's record of the latest loadDataWithBaseURL
            // call; data is the HTML string passed in.
            loaded = web?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
            if (loaded != null) break
            Thread.sleep(20)
        }
        // A timeout leaves loaded null, so this line fails in that case too.
        assertTrue(loaded!!.contains("Flugbeschränkung Bern-Belp"))

        // A tap where no feature is opens nothing.
        val html = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
        // Tapped while the HTML sheet is still open.
        tapMapAt(main, 46.80, 7.30)
        // assertSame compares identity, so any newly opened sheet fails here, even one of the same
        // class.
        assertSame(html, main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container))
    }


    /**
     * 1080 by 8000 px is tall enough for a long list or sheet to lay out its children at once, so
     * later lookups find rows far down without scrolling.
     */
    private fun tall(view: View) {
        // EXACTLY forces this size whatever the view's own layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 8000)
    }

    /** The layers sheet's nature section offers the wildlife and shooting-range layers the map's features are on; a range's training links its PDF. */
    @Test
    fun wildlifeAndShootingRangesChosenInTheLayersSheetOpenOnATapAndATrainingGetsItsPdf() {
        // Started without overlays, so the two layers below are on only through the layers sheet.
        val main = startWithLayers(BackgroundMapLayer.LANDESKARTE)
        main.requireViewById<View>(R.id.main_button_layer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.requireViewById<RecyclerView>(R.id.layers_mapbackgrounds_list)
        // Titles come from resources, so the lookup follows the strings of the current
        // configuration.
        for (title in listOf(R.string.layer_wildschutzgebiete_vector, R.string.layer_gesperrt_rennoro).map(main::getString)) {
            // Laid out again on each round, since a click can change the list's content.
            tall(list)
            // first() fails if no row carries that title; the row's root view is clicked, not its
            // text.
            list.all().first { it.id == R.id.item_root_layout && title in texts(it) }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // This point must hold a wildlife-zone feature. The next is a shooting range, at the same
        // point as in the first test.
        tapMapAt(main, 46.738, 7.96)
        awaitSheet(main, PririVioBottomSheet::class.java, "Augstmatthorn")
        tapMapAt(main, 46.7535, 7.6035)
        // Matching a date waits until the range's training data has loaded, not just until the
        // sheet opens.
        val range = awaitSheet(main, RennoroBottomSheetFragment::class.java, "16.12.2026").requireView()
        // Laid out tall so the PDF link, which may sit far down the sheet, is measured and shown.
        tall(range)
        // isShown skips copies of the link in hidden rows, so only a visible one is clicked.
        range.all().first { it.id == R.id.rennoro_detail_pdf_link && it.isShown }.performClick()
        val pdf = java.io.File(main.filesDir, "shared/thun_2026-51.pdf")
        // length() is 0 for a missing file as well, so the wait covers both the file appearing and
        // receiving bytes.
        start.Screens.waitFor("training's PDF downloaded") { pdf.length() > 0 }
    }

    @Test
    fun severalShootingRangesAtATapListTheRangesAndARowOpensItsDetail() {
        // Only the shooting-range layer is on, so a tap with several ranges nearby yields the list
        // sheet rather than one detail.
        val main = startWithLayers(BackgroundMapLayer.LANDESKARTE, listOf(MapLayer.GESPERRT_RENNORO))
        tapMapAt(main, 46.943, 7.318)
        // The list shares its class with a detail sheet; it is kept to tell the two apart below.
        val listSheet = awaitSheet(main, RennoroBottomSheetFragment::class.java, "Schiessplatz Sand")
        // The second range's name shows the sheet lists more than one.
        assertTrue(texts(listSheet.requireView()).contains("Schiessanlage Riedbach"))
        val list = listSheet.requireView().requireViewById<RecyclerView>(R.id.schiessanzeigen_detail_recycler_view)
        // Measured and laid out by hand so the recycler view creates its rows; before that it has
        // no children, and getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Child 1 is the second laid-out row. Which range that is depends on the list's order,
        // checked below through the place name.
        list.getChildAt(1).performClick()

        // The detail of the second range, with its place, on top of the list.
        var shown: List<String> = emptyList()
        // Polled like awaitSheet, but a match also needs a different instance from the list sheet,
        // since both share a class.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val sheet = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
            // Texts are read only from a new instance; while the list is still on top, shown stays
            // empty.
            if (sheet is RennoroBottomSheetFragment && sheet !== listSheet) shown = texts(sheet.requireView())
            if ("Schönbühl" in shown) break
            Thread.sleep(20)
        }
        // The detail carries the range's name and its place, so both must show once it has loaded.
        assertTrue(shown.containsAll(listOf("Schiessplatz Sand", "Schönbühl")))
    }
}
