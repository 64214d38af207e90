/*
 * Builds hard-coded winter route samples and exposes each one as a composable lambda that can be
 * handed to other composables. Each lambda calls one private composable. Most of these create a
 * single route, either a WinterRouteGroup holding one WinterRoute or a WinterChmobRoute, and pass
 * it to redrawRouteGroupSection or redrawChmobRoute with empty click handlers and showRouteGroups
 * set to false. The samples differ in which optional fields are null, in the source string, and in
 * whether the remembered selection starts at null or at the route's own id. Nothing is shared
 * between them, because each call remembers its own selection state.
 */
package app.calvozo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import ch.admin.swisstopo.app.shared.map.ChmobRouteGrade
import ch.admin.swisstopo.app.shared.map.WinterChmobRoute
import ch.admin.swisstopo.app.shared.map.WinterRoute
import ch.admin.swisstopo.app.shared.map.WinterRouteGroup
import ch.admin.swisstopo.app.shared.map.WinterRouteType

// Composable content lambdas used by the winter routes screen.
object CalvoZoComposables {

    /**
     * The LazyItemScope receiver lets this lambda go straight into a lazy list item slot. Its body
     * never uses the receiver and only calls showNoInformation, so it shows the same content as
     * emptyItemLambda, which has no receiver.
     */
    val itemLambda: @Composable LazyItemScope.() -> Unit = {
        showNoInformation()
    }

    /**
     * Each property in this object is a val assigned once when the object is initialised, so every
     * read returns the same lambda instance. This one shows the fully populated sample route with
     * nothing selected at the start.
     */
    val grassenRouteLambda: @Composable () -> Unit = {
        grassenRouteScreen()
    }

    /**
     * Uses the same route data as grassenRouteLambda, but the selection state starts as "1234",
     * the same string as the single route's id.
     */
    val grassenRouteWithSourceLambda: @Composable () -> Unit = {
        grassenRouteWithSource()
    }

    /**
     * Every optional route field and the group length are null, while both source and sourceUrl
     * are set. Compare it with noDataRouteLambda, where sourceUrl is also null.
     */
    val noDataSkiRouteSourceLambda: @Composable () -> Unit = {
        noDataSkiRouteSource()
    }

    /**
     * Same empty route as noDataSkiRouteSourceLambda, with only the source string changed, so the
     * two samples differ in that one value.
     */
    val noDataSwisstopoSourceLambda: @Composable () -> Unit = {
        noDataSwisstopoSource()
    }

    /**
     * Empty route whose source is a long slash-separated string and whose sourceUrl ends with a
     * slash. It pairs a long source text with an otherwise empty route.
     */
    val noDataWanderwegeLambda: @Composable () -> Unit = {
        noDataWanderwege()
    }

    /**
     * The sparsest sample: apart from id, type and source, every field of the route and the group
     * length is null, including sourceUrl.
     */
    val noDataRouteLambda: @Composable () -> Unit = {
        noDataRoute()
    }

    /**
     * Shows the WinterChmobRoute sample with no selection at the start.
     */
    val flimserwaldRouteLambda: @Composable () -> Unit = {
        flimserwaldRoute()
    }

    /**
     * Same route as flimserwaldRouteLambda, but the selection starts as "id_296", which matches
     * the route's id.
     */
    val flimserwaldRouteWithIdLambda: @Composable () -> Unit = {
        flimserwaldRouteWithId()
    }

    /**
     * Has no receiver, unlike itemLambda, so it fits any plain composable slot that needs the
     * no-information content.
     */
    val emptyItemLambda: @Composable () -> Unit = {
        emptyItemContent()
    }

    /**
     * Wraps a single populated WinterRoute in a group with a set length, with every localized
     * field filled in.
     */
    @Composable
    private fun grassenRouteScreen() {
        // The click handlers do nothing, so clicks have no effect beyond what
        // redrawRouteGroupSection does itself. remember keeps the same MutableState across
        // recompositions: the null given here is used only on first composition, and any value
        // later written into the state stays.
        redrawRouteGroupSection(
            routeGroup = WinterRouteGroup(
                id = "Grassen",
                length = 2945.0,
                availableRoutes = arrayListOf(
                    WinterRoute(
                        id = "1234",
                        type = WinterRouteType.SKI_ROUTE,
                        title = LocalizedString(
                            de = "Kleine Grassen-Rundtour von der Sustlihütte SAC",
                            fr = "Kleine Grassen-Rundtour von der Sustlihütte SAC",
                            it = "Kleine Grassen-Rundtour von der Sustlihütte SAC",
                            en = "Kleine Grassen-Rundtour von der Sustlihütte SAC"
                        ),
                        estimatedDurationAscent = 1040.0f,
                        estimatedDurationDescent = 1040.0f,
                        estimatedDurationHikeseeker = "5-5:30 h",
                        estimatedDurationSkipass = "0:30 h",
                        difficulty = LocalizedString(
                            de = "WS+",
                            fr = "WS+",
                            it = "WS+",
                            en = "WS+"
                        ),
                        sacWebsiteLink = LocalizedString(
                            de = "https://www.sac-cas.ch/de/huetten-und-touren/sac-tourenportal/grassen-826/skitouren/kleine-grassen-rundtour-von-der-sustlihuette-sac-6512/",
                            fr = "https://www.sac-cas.ch/fr/cabanes-et-courses/portail-des-courses-du-cas/grassen-826/randonnee-a-ski/kleine-grassen-rundtour-von-der-sustlihuette-sac-6512/",
                            it = "https://www.sac-cas.ch/it/capanne-e-escursioni/portale-escursionistico-del-cas/grassen-826/scialpinismo/kleine-grassen-rundtour-von-der-sustlihuette-sac-6512/",
                            en = "https://www.sac-cas.ch/en/huts-and-tours/sac-route-portal/grassen-826/ski-touring/kleine-grassen-rundtour-von-der-sustlihuette-sac-6512/"
                        ),
                        source = "source",
                        sourceUrl = "https://sourceUrl"
                    )
                )
            ),
            showRouteGroups = false,
            onHeaderItemClick = { },
            onRouteItemClick = { },
            currentProfileSelection = remember { mutableStateOf<String?>(null) },
        )
    }

    /**
     * Builds a WinterChmobRoute sample with geprueft set to true, the WINTER_HIKING type and the
     * MEDIUM grade, and passes it to redrawChmobRoute instead of the group section.
     */
    @Composable
    private fun flimserwaldRoute() {
        // The time, distance, ascent and descent values here are the same as in
        // flimserwaldRouteWithId. That keeps the two samples identical except for the starting
        // selection.
        redrawChmobRoute(
            route = WinterChmobRoute(
                id = "id_296",
                beschreibung = "Rundweg Flimserwald",
                geprueft = true,
                type = WinterRouteType.WINTER_HIKING,
                kanton = 24,
                streckenbeschreibung = "Flims Bergbahnen–Unterwaldhaus–Conn–Caumasee–Waldhaus–Flims Bergbahnen",
                rt_dauerAufwaertsMinuten = 245f,
                rt_dauerAbwaertsMinuten = 245f,
                difficultyIwn = ChmobRouteGrade.MEDIUM,
                rt_laengeKm = 9.9f,
                rt_aufstiegM = 3.1666667f,
                rt_abstiegM = 3.1666667f,
                beschreibungsseiteLink = LocalizedString(
                    de = "https://schweizmobil.ch/de/winterwandern/route-274",
                    fr = "https://schweizmobil.ch/fr/randonnees-hivernales/itineraire-274",
                    it = "https://schweizmobil.ch/it/escursioni-invernali/percorso-274",
                    en = "https://schweizmobil.ch/en/winter-hiking/route-274"
                )
            ),
            showRouteGroups = false,
            onHeaderItemClick = { },
            onRouteItemClick = { },
            currentProfileSelection = remember { mutableStateOf<String?>(null) },
        )
    }

    /**
     * Leaves every nullable field null so the receiving composable gets a route with only its id,
     * type and source string.
     */
    @Composable
    private fun noDataRoute() {
        // The same null-heavy group shape appears in noDataSkiRouteSource, noDataSwisstopoSource
        // and noDataWanderwege; only source and sourceUrl change between them.
        redrawRouteGroupSection(
            routeGroup = WinterRouteGroup(
                id = "no_data",
                length = null,
                availableRoutes = arrayListOf(
                    WinterRoute(
                        id = "1234",
                        type = WinterRouteType.SKI_ROUTE,
                        title = null,
                        estimatedDurationAscent = null,
                        estimatedDurationDescent = null,
                        estimatedDurationHikeseeker = null,
                        estimatedDurationSkipass = null,
                        difficulty = null,
                        sacWebsiteLink = null,
                        source = "source",
                        sourceUrl = null
                    )
                )
            ),
            showRouteGroups = false,
            onHeaderItemClick = { },
            onRouteItemClick = { },
            currentProfileSelection = remember { mutableStateOf<String?>(null) },
        )
    }

    /**
     * Same route as flimserwaldRoute, but the remembered selection is seeded with the route's own
     * id.
     */
    @Composable
    private fun flimserwaldRouteWithId() {
        // This is the only call here without a trailing comma after the last argument, which makes
        // no difference in Kotlin.
        redrawChmobRoute(
            route = WinterChmobRoute(
                id = "id_296",
                beschreibung = "Rundweg Flimserwald",
                geprueft = true,
                type = WinterRouteType.WINTER_HIKING,
                kanton = 24,
                streckenbeschreibung = "Flims Bergbahnen–Unterwaldhaus–Conn–Caumasee–Waldhaus–Flims Bergbahnen",
                rt_dauerAufwaertsMinuten = 245f,
                rt_dauerAbwaertsMinuten = 245f,
                difficultyIwn = ChmobRouteGrade.MEDIUM,
                rt_laengeKm = 9.9f,
                rt_aufstiegM = 3.1666667f,
                rt_abstiegM = 3.1666667f,
                beschreibungsseiteLink = LocalizedString(
                    de = "https://schweizmobil.ch/de/winterwandern/route-274",
                    fr = "https://schweizmobil.ch/fr/randonnees-hivernales/itineraire-274",
                    it = "https://schweizmobil.ch/it/escursioni-invernali/percorso-274",
                    en = "https://schweizmobil.ch/en/winter-hiking/route-274"
                )
            ),
            showRouteGroups = false,
            onHeaderItemClick = { },
            onRouteItemClick = { },
            currentProfileSelection = remember { mutableStateOf<String?>("id_296") }
        )
    }

    /**
     * Empty route with a generic source string and a sourceUrl that is not null.
     */
    @Composable
    private fun noDataSkiRouteSource() {
        // Compared with noDataRoute, only sourceUrl differs. Rendering the two side by side
        // therefore isolates how a present or absent source link is handled.
        redrawRouteGroupSection(
            routeGroup = WinterRouteGroup(
                id = "no_data",
                length = null,
                availableRoutes = arrayListOf(
                    WinterRoute(
                        id = "1234",
                        type = WinterRouteType.SKI_ROUTE,
                        title = null,
                        estimatedDurationAscent = null,
                        estimatedDurationDescent = null,
                        estimatedDurationHikeseeker = null,
                        estimatedDurationSkipass = null,
                        difficulty = null,
                        sacWebsiteLink = null,
                        source = "source",
                        sourceUrl = "https://sourceUrl"
                    )
                )
            ),
            showRouteGroups = false,
            onHeaderItemClick = { },
            onRouteItemClick = { },
            currentProfileSelection = remember { mutableStateOf<String?>(null) },
        )
    }

    /**
     * Empty route whose source string differs from the generic one used in noDataSkiRouteSource.
     * Use it to compare how the two source strings are shown for otherwise identical data.
     */
    @Composable
    private fun noDataSwisstopoSource() {
        // Apart from source, this group is identical to the one in noDataSkiRouteSource, including
        // its id "no_data" and route id "1234".
        redrawRouteGroupSection(
            routeGroup = WinterRouteGroup(
                id = "no_data",
                length = null,
                availableRoutes = arrayListOf(
                    WinterRoute(
                        id = "1234",
                        type = WinterRouteType.SKI_ROUTE,
                        title = null,
                        estimatedDurationAscent = null,
                        estimatedDurationDescent = null,
                        estimatedDurationHikeseeker = null,
                        estimatedDurationSkipass = null,
                        difficulty = null,
                        sacWebsiteLink = null,
                        source = "swisstopo",
                        sourceUrl = "https://sourceUrl"
                    )
                )
            ),
            showRouteGroups = false,
            onHeaderItemClick = { },
            onRouteItemClick = { },
            currentProfileSelection = remember { mutableStateOf<String?>(null) },
        )
    }

    /**
     * Uses the same group as grassenRouteScreen, with the selection seeded to the route's id.
     */
    @Composable
    private fun grassenRouteWithSource() {
        // Because remember runs its initialiser only once, the "1234" seed applies only on first
        // composition. Later recompositions keep whatever the state then holds.
        redrawRouteGroupSection(
            routeGroup = WinterRouteGroup(
                id = "Grassen",
                length = 2945.0,
                availableRoutes = arrayListOf(
                    WinterRoute(
                        id = "1234",
                        type = WinterRouteType.SKI_ROUTE,
                        title = LocalizedString(
                            de = "Kleine Grassen-Rundtour von der Sustlihütte SAC",
                            fr = "Kleine Grassen-Rundtour von der Sustlihütte SAC",
                            it = "Kleine Grassen-Rundtour von der Sustlihütte SAC",
                            en = "Kleine Grassen-Rundtour von der Sustlihütte SAC"
                        ),
                        estimatedDurationAscent = 1040.0f,
                        estimatedDurationDescent = 1040.0f,
                        estimatedDurationHikeseeker = "5-5:30 h",
                        estimatedDurationSkipass = "0:30 h",
                        difficulty = LocalizedString(
                            de = "WS+",
                            fr = "WS+",
                            it = "WS+",
                            en = "WS+"
                        ),
                        sacWebsiteLink = LocalizedString(
                            de = "https://www.sac-cas.ch/de/huetten-und-touren/sac-tourenportal/grassen-826/skitouren/kleine-grassen-rundtour-von-der-sustlihuette-sac-6512/",
                            fr = "https://www.sac-cas.ch/fr/cabanes-et-courses/portail-des-courses-du-cas/grassen-826/randonnee-a-ski/kleine-grassen-rundtour-von-der-sustlihuette-sac-6512/",
                            it = "https://www.sac-cas.ch/it/capanne-e-escursioni/portale-escursionistico-del-cas/grassen-826/scialpinismo/kleine-grassen-rundtour-von-der-sustlihuette-sac-6512/",
                            en = "https://www.sac-cas.ch/en/huts-and-tours/sac-route-portal/grassen-826/ski-touring/kleine-grassen-rundtour-von-der-sustlihuette-sac-6512/"
                        ),
                        source = "source",
                        sourceUrl = "https://sourceUrl"
                    )
                )
            ),
            showRouteGroups = false,
            onHeaderItemClick = { },
            onRouteItemClick = { },
            currentProfileSelection = remember { mutableStateOf<String?>("1234") },
        )
    }

    /**
     * The source here packs several slash-separated names into a single string, and the sourceUrl
     * carries a trailing slash.
     */
    @Composable
    private fun noDataWanderwege() {
        // Every other field matches the other null-heavy samples, so only the source text and the
        // URL form change what is shown.
        redrawRouteGroupSection(
            routeGroup = WinterRouteGroup(
                id = "no_data",
                length = null,
                availableRoutes = arrayListOf(
                    WinterRoute(
                        id = "1234",
                        type = WinterRouteType.SKI_ROUTE,
                        title = null,
                        estimatedDurationAscent = null,
                        estimatedDurationDescent = null,
                        estimatedDurationHikeseeker = null,
                        estimatedDurationSkipass = null,
                        difficulty = null,
                        sacWebsiteLink = null,
                        source = "Winterwanderwege/Schweiz/Wallis/Aargau/Bern/St. Gallen/Uri/Nidwalden/Basel",
                        sourceUrl = "https://sourceUrl/"
                    )
                )
            ),
            showRouteGroups = false,
            onHeaderItemClick = { },
            onRouteItemClick = { },
            currentProfileSelection = remember { mutableStateOf<String?>(null) },
        )
    }

    /**
     * Composable wrapper used by emptyItemLambda. It gives showNoInformation a no-receiver entry
     * point next to the LazyItemScope-based itemLambda.
     */
    @Composable
    private fun emptyItemContent() {
        // Same call as in itemLambda, so both lambdas show the same no-information content in
        // their different slots.
        showNoInformation()
    }
}
