package app.map

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.calvozo.CalvoZoFragment
import app.evrovik.EvroVikBottomSheet
import app.herdenschutz.HerdenschutzBottomSheet
import app.revisions.details.RevisionDetailsFragment
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.GeologieAreaInfo
import ch.admin.swisstopo.app.shared.Layer.GeologieGenesis
import ch.admin.swisstopo.app.shared.Layer.GeologiePoiInfo
import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.map.RegionInfo
import ch.admin.swisstopo.app.shared.map.RegionInfoGeneral
import ch.admin.swisstopo.app.shared.map.RegionLayerType
import ch.admin.swisstopo.app.shared.map.UasActivityZone
import ch.admin.swisstopo.app.shared.map.WinterRouteGroup
import ch.admin.swisstopo.app.shared.map.WinterUnterkunft
import fenlatro.FenlaTroFragment
import geology.poi.GeologyBottomSheetFragment
import geology.poi.GeologyPoiInfoBottomSheetFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pririvio.PririVioBottomSheet
import rennoro.ui.RennoroBottomSheetFragment
import uas.UasActivityZoneSheet
import wellenia.WelleniaBottomSheetFragment
import java.time.Duration
import start.Screens.texts

/** P3: each of MapFragment's map-tap handlers opens its thematic sheet showing the tapped feature's data. */
@RunWith(RobolectricTestRunner::class)
class ThematicSheetsTest {

    private fun ls(text: String) = LocalizedString(text, text, text, text)
    private fun lk(text: String) = """[{"langKey":"de","text":"$text"},{"langKey":"en","text":"$text"}]"""

    private fun startMap(): Pair<MainActivity, MapFragment> {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main to main.supportFragmentManager.findFragmentByTag(MapFragment.TAG) as MapFragment
    }

    /** The sheet in the bottom-sheet container once it is of [type] and shows [text] (views and Compose). */
    private fun awaitSheet(main: MainActivity, type: Class<*>, text: String): Fragment {
        var sheet: Fragment? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            sheet = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
            if (type.isInstance(sheet) && texts(sheet!!.requireView()).any { text in it }) return sheet
            Thread.sleep(20)
        }
        throw AssertionError("expected ${type.simpleName} showing '$text', found ${sheet?.javaClass?.simpleName}: ${sheet?.view?.let { texts(it) }}")
    }

    @Test
    fun mapTapHandlersOpenTheirSheetsWithTheTappedData() {
        val (main, map) = startMap()
        val cases: List<Triple<() -> Unit, Class<*>, String>> = listOf(
            Triple({ map.showGeologyArea(GeologieAreaInfo(11, ls("Untere Süsswassermolasse"), null, GeologieGenesis(ls("fluviatil"), null), null)) },
                GeologyBottomSheetFragment::class.java, "Untere Süsswassermolasse"),
            Triple({ map.showGeologyPoi(GeologiePoiInfo(12, null, arrayListOf(), ls("Aufschluss"), ls("Gefaltete Kalkschichten"), ls("Lochseite"), Lv95Coordinate(2730000.0, 1200000.0))) },
                GeologyPoiInfoBottomSheetFragment::class.java, "Gefaltete Kalkschichten"),
            Triple({ map.showActivityZone(UasActivityZone(13, ls("Modellflugplatz Belp"), "2026-05-01", null, null, "0 m", "150 m", null, "Flugbetrieb am Wochenende", null, null)) },
                UasActivityZoneSheet::class.java, "Modellflugplatz Belp"),
            Triple({ map.showRegion(RegionInfo(14, RegionInfoGeneral("Gantrisch Nord", null, "1.12.-30.4.", null, null, "BE", null, null, null), null), RegionLayerType.WILDRUHEZONEN) },
                PririVioBottomSheet::class.java, "Gantrisch Nord"),
            Triple({ map.showFeatureJson("""{"name":"Alp Obere Gurnigel","contactName":"Hirt","guardDogPresence":${lk("Herdenschutzhunde anwesend")}}""") },
                HerdenschutzBottomSheet::class.java, "Alp Obere Gurnigel"),
            Triple({ map.showGeoJson("""{"title":${lk("Wanderweg Gelmersee")},"reason":${lk("Steinschlag")},"state":${lk("gesperrt")}}""") },
                EvroVikBottomSheet::class.java, "Wanderweg Gelmersee"),
            Triple({ map.showCalvoZo(arrayListOf(WinterRouteGroup("Wildstrubel", 3243.0, arrayListOf())), arrayListOf(), setOf()) },
                CalvoZoFragment::class.java, "Wildstrubel"),
            Triple({ map.showAccommodation(WinterUnterkunft(ls("Berghaus Männlichen"), null)) },
                FenlaTroFragment::class.java, "Berghaus Männlichen"),
            Triple({ map.showHtmlPage("""[{"shootingRange":"Schiessplatz Thun","ortName":"Thun","trainings":[]}]""") },
                RennoroBottomSheetFragment::class.java, "Schiessplatz Thun"),
            Triple({ map.showJsonWithStatus("""{"id":"REV-4711","date":1767225600000,"message":"Brücke fehlt"}""", 3) },
                RevisionDetailsFragment::class.java, "REV-4711"),
        )
        for ((tap, type, text) in cases) {
            tap()
            awaitSheet(main, type, text)
        }

        // HTML info: the sheet's web view gets the page.
        map.showHtmlDialog("<h1>Flugbeschränkung Gebiet 7</h1>")
        var loaded: String? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val sheet = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
            val web = (sheet as? WelleniaBottomSheetFragment)?.view?.let { findWebView(it) }
            loaded = web?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
            if (loaded != null) break
            Thread.sleep(20)
        }
        assertTrue(loaded!!.contains("Flugbeschränkung Gebiet 7"))
    }

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun severalShootingRangesAtATapListTheRangesAndARowOpensItsDetail() {
        val (main, map) = startMap()
        map.showHtmlPage("""[{"shootingRange":"Schiessplatz Thun","trainings":[]},{"shootingRange":"Schiessplatz Bière","ortName":"Bière","trainings":[]}]""")
        val listSheet = awaitSheet(main, RennoroBottomSheetFragment::class.java, "Schiessplatz Bière")
        assertTrue(texts(listSheet.requireView()).contains("Schiessplatz Thun"))
        val list = listSheet.requireView().requireViewById<RecyclerView>(R.id.schiessanzeigen_detail_recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(1).performClick()

        // The detail of the second range, with its place, on top of the list.
        var shown: List<String> = emptyList()
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val sheet = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
            if (sheet is RennoroBottomSheetFragment && sheet !== listSheet) shown = texts(sheet.requireView())
            if ("Bière" in shown) break
            Thread.sleep(20)
        }
        assertTrue(shown.containsAll(listOf("Schiessplatz Bière", "Bière")))
    }
}
