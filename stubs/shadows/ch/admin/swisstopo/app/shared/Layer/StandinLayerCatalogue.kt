// Stand-in for the layer catalogue of the native library libswisstopo_app_shared
// (MapLayerSettingsFactory): per topic the background maps and the overlay layers in sections, each
// layer's title key (a string resource name, res/values/strings_native.xml), its WMTS layer id on
// the public geo.admin.ch service where one is known, its legend id and, for aviation layers, the
// id whose update dates are looked up.
package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer as B
import ch.admin.swisstopo.app.shared.Layer.MapLayer as L

object StandinLayerCatalogue {
    private val backgroundIds: Map<B, String> = mapOf(
        B.LANDESKARTE to "ch.swisstopo.pixelkarte-farbe",
        B.LANDESKARTE_PK1000 to "ch.swisstopo.pixelkarte-farbe-pk1000.noscale",
        B.LANDESKARTE_GRAUSTUFEN to "ch.swisstopo.pixelkarte-grau",
        B.WINTERLANDESKARTE to "ch.swisstopo.pixelkarte-farbe-winter",
        B.LUFTBILD to "ch.swisstopo.swissimage",
        B.LUFTFAHRT_ICAO to "ch.bazl.luftfahrtkarten-icao",
        B.BAZL_SEGELFLUG to "ch.bazl.segelflugkarte",
        B.MIL_AIRSPACE_CHART to "ch.vbs.milairspacechart",
        B.SPERR_GEFAHRENZONEN_KARTE to "ch.vbs.sperr-gefahrenzonenkarte",
        B.DUFOURKARTE to "ch.swisstopo.hiks-dufour",
        B.SIEGFRIEDKARTE to "ch.swisstopo.hiks-siegfried",
        B.LUFTBILD_HIST to "ch.swisstopo.lubis-luftbilder_schwarzweiss",
        B.EISZEIT to "ch.swisstopo.geologie-eiszeit-lgm-raster",
        B.GEOLOGIE to "ch.swisstopo.geologie-geocover",
        B.ZEITREISE to "ch.swisstopo.zeitreihen",
        B.ZEITREISE_LUFTBILDER to "ch.swisstopo.lubis-luftbilder_farbe",
        B.VECTOR_BASEMAP to "ch.swisstopo.leichte-basiskarte.vt",
        B.VECTOR_IMAGERY_BASEMAP to "ch.swisstopo.leichte-basiskarte-imagery.vt",
    )

    private val layerIds: Map<L, String> = mapOf(
        L.SCHWEIZMOBIL_WANDERWEGE to "ch.astra.wanderland",
        L.WANDERWEGE to "ch.swisstopo.swisstlm3d-wanderwege",
        L.GESPERRTE_WEGE to "ch.astra.wanderland-sperrungen_umleitungen",
        L.SCHWEIZMOBIL_VELO_ROUTEN to "ch.astra.veloland",
        L.SCHWEIZMOBIL_MOUNTAINBIKE_ROUTEN to "ch.astra.mountainbikeland",
        L.HANGNEIGUNG_30 to "ch.swisstopo.hangneigung-ueber_30",
        L.HANGNEIGUNGSKLASSEN_30 to "ch.swisstopo-karto.hangneigung",
        L.WILDSCHUTZ_GEBIETE to "ch.bafu.bundesinventare-jagdbanngebiete",
        L.WILDSCHUTZGEBIETE_VECTOR to "ch.bafu.bundesinventare-jagdbanngebiete",
        L.WILDRUHEZONEN to "ch.bafu.wrz-wildruhezonen_portal",
        L.WILDRUHEZONEN_VECTOR to "ch.bafu.wrz-wildruhezonen_portal",
        L.SCHNEESCHUH_ROUTEN to "ch.swisstopo-karto.schneeschuhrouten",
        L.SKI_ROUTEN to "ch.swisstopo-karto.skitouren",
        L.HINDERNISSE_BAZL_VECTOR to "ch.bazl.luftfahrthindernis",
        L.HINDERNISSE_BAZL_VECTOR_SMALL to "ch.bazl.luftfahrthindernis",
        L.HINDERNISSE_BAZL_REGA_VECTOR to "ch.bazl.luftfahrthindernis",
        L.HINDERNISSE_BAZL_DEPRECATED to "ch.bazl.luftfahrthindernis",
        L.LANDEPLAETZE to "ch.bazl.gebirgslandeplaetze",
        L.DROHNEN to "ch.bazl.einschraenkungen-drohnen",
        L.SCHUTZGEBIETE_ZIVIL to "ch.bazl.schutzgebiete-luftfahrt",
        L.SCHUTZGEBIETE_MILITAERISCH to "ch.vbs.schutzgebiete-luftfahrt",
        L.OEV_HALTESTELLEN to "ch.bav.haltestellen-oev",
        L.GEOLOGIE_POIS to "ch.swisstopo.geologie-geotope",
    )

    private val aviation = setOf(
        L.GESPERRTE_LUFTRAEUME, L.HINDERNISSE_BAZL_DEPRECATED, L.HINDERNISSE_BAZL_REGA_VECTOR, L.HINDERNISSE_BAZL_VECTOR,
        L.HINDERNISSE_BAZL_VECTOR_SMALL, L.LANDEPLAETZE, L.DROHNEN, L.LUFTRAEUME, L.SCHUTZGEBIETE_ZIVIL, L.SCHUTZGEBIETE_MILITAERISCH,
        L.ZONEN_MILITAERISCHE_LUFTFAHRT_DEPRECATED, L.NAVIX, L.LT_SPEZIAL, L.MACRAS, L.LUFTFAHRT_UAS_AKTIVITAETSZONEN, L.BAZL_WOHNGEBIETE_AULAV,
    )

    fun titleKey(layer: L) = "layer_" + layer.name.lowercase()
    fun titleKey(layer: B) = "background_layer_" + layer.name.lowercase()
    fun wmtsId(layer: L): String? = layerIds[layer]
    fun wmtsId(layer: B): String? = backgroundIds[layer]
    fun legendId(layer: L): String? = layerIds[layer]
    fun legendId(layer: B): String? = backgroundIds[layer]
    /** The id of an aviation layer ("wellenia"), null for every other layer. */
    fun welleniaBodId(layer: L): String? = if (layer in aviation) layerIds[layer] ?: ("ch.bazl." + layer.name.lowercase().replace('_', '-')) else null

    /** By enum name (any case) or by WMTS layer id. */
    fun layerFromName(name: String): L? =
        L.values().firstOrNull { it.name.equals(name, true) } ?: layerIds.entries.firstOrNull { it.value == name }?.key
    fun backgroundFromName(name: String): B? =
        B.values().firstOrNull { it.name.equals(name, true) } ?: backgroundIds.entries.firstOrNull { it.value == name }?.key

    private val standardBackgrounds = listOf(B.LANDESKARTE, B.LANDESKARTE_GRAUSTUFEN, B.LUFTBILD, B.VECTOR_BASEMAP)
    private val aviationBackgrounds = listOf(B.LUFTFAHRT_ICAO, B.BAZL_SEGELFLUG, B.LANDESKARTE, B.LUFTBILD)
    private val militaryBackgrounds = listOf(B.MIL_AIRSPACE_CHART, B.SPERR_GEFAHRENZONEN_KARTE, B.MIL_PILOT_CHART)
    private val hiking = listOf(L.SCHWEIZMOBIL_WANDERWEGE, L.WANDERWEGE, L.GESPERRTE_WEGE, L.HERDENSCHUTZ)
    private val cycling = listOf(L.SCHWEIZMOBIL_VELO_ROUTEN, L.SCHWEIZMOBIL_MOUNTAINBIKE_ROUTEN, L.GESPERRTE_WEGE_VELO, L.GESPERRTE_WEGE_MOUNTAINBIKE)
    private val winter = listOf(L.SKI_ROUTEN, L.SCHNEESCHUH_ROUTEN, L.SCHWEIZMOBIL_SCHNEESCHUHWANDERN, L.SCHWEIZMOBIL_WINTERWANDERN,
        L.SCHWEIZMOBIL_SCHLITTELN, L.SCHWEIZMOBIL_LANGLAUF, L.SKIPISTEN, L.BERGBAHNEN_WINTER, L.UNTERKUENFTE_WINTER, L.SCHNEEHOEHE)
    private val nature = listOf(L.WILDRUHEZONEN_VECTOR, L.WILDSCHUTZGEBIETE_VECTOR, L.GESPERRT_RENNORO, L.HANGNEIGUNG_30, L.HANGNEIGUNGSKLASSEN_30)
    private val aviationLayers = listOf(L.HINDERNISSE_BAZL_VECTOR, L.LANDEPLAETZE, L.DROHNEN, L.LUFTRAEUME, L.GESPERRTE_LUFTRAEUME,
        L.SCHUTZGEBIETE_ZIVIL, L.SCHUTZGEBIETE_MILITAERISCH, L.LUFTFAHRT_UAS_AKTIVITAETSZONEN, L.BAZL_WOHNGEBIETE_AULAV, L.NAVIX)
    private val special = listOf(L.LT_SPEZIAL, L.MACRAS)
    private val transport = listOf(L.OEV_HALTESTELLEN)

    fun settings(topic: MapTopic): MapLayerSettings {
        val backgrounds: List<B>
        val sections: List<Pair<String, List<L>>>
        val selected: Set<L>
        when (topic) {
            MapTopic.ALLGEMEIN -> { backgrounds = standardBackgrounds; sections = listOf("leisure" to hiking + cycling, "nature" to nature, "transport" to transport); selected = emptySet() }
            MapTopic.WANDERN -> { backgrounds = standardBackgrounds; sections = listOf("hiking" to hiking, "nature" to nature, "transport" to transport); selected = setOf(L.SCHWEIZMOBIL_WANDERWEGE, L.GESPERRTE_WEGE) }
            MapTopic.VELO -> { backgrounds = standardBackgrounds; sections = listOf("cycling" to cycling, "transport" to transport); selected = setOf(L.SCHWEIZMOBIL_VELO_ROUTEN, L.SCHWEIZMOBIL_MOUNTAINBIKE_ROUTEN) }
            MapTopic.SCHNEESPORT -> { backgrounds = listOf(B.WINTERLANDESKARTE, B.LANDESKARTE, B.LUFTBILD, B.VECTOR_BASEMAP_WINTER); sections = listOf("winter" to winter, "nature" to nature); selected = setOf(L.SKI_ROUTEN, L.SCHNEESCHUH_ROUTEN, L.HANGNEIGUNGSKLASSEN_30, L.WILDRUHEZONEN_VECTOR) }
            MapTopic.WELLENIA -> { backgrounds = aviationBackgrounds; sections = listOf("aviation" to aviationLayers); selected = setOf(L.HINDERNISSE_BAZL_VECTOR) }
            MapTopic.WELLENIA_LUFTWAFFE -> { backgrounds = aviationBackgrounds + militaryBackgrounds; sections = listOf("aviation" to aviationLayers); selected = setOf(L.HINDERNISSE_BAZL_VECTOR) }
            MapTopic.WELLENIA_SPEZIAL -> { backgrounds = aviationBackgrounds + militaryBackgrounds; sections = listOf("aviation" to aviationLayers, "special" to special); selected = setOf(L.HINDERNISSE_BAZL_VECTOR) }
            MapTopic.HISTORISCH -> { backgrounds = listOf(B.ZEITREISE, B.ZEITREISE_LUFTBILDER, B.DUFOURKARTE, B.SIEGFRIEDKARTE, B.LUFTBILD_HIST); sections = emptyList(); selected = emptySet() }
            MapTopic.PROFI, MapTopic.PROFI_SPEZIAL -> {
                backgrounds = B.values().filter { it != B.PLACEHOLDER }
                sections = listOf("hiking" to hiking, "cycling" to cycling, "winter" to winter, "nature" to nature, "aviation" to aviationLayers, "transport" to transport) +
                    (if (topic == MapTopic.PROFI_SPEZIAL) listOf("special" to special) else emptyList())
                selected = emptySet()
            }
            MapTopic.OFFLINE, MapTopic.OFFLINE_LUFTWAFFE, MapTopic.OFFLINE_SPEZIAL -> {
                backgrounds = listOf(B.LANDESKARTE, B.LUFTBILD, B.WINTERLANDESKARTE) + (if (topic == MapTopic.OFFLINE) emptyList() else aviationBackgrounds.take(2))
                sections = listOf("offline" to listOf(L.WANDERWEGE, L.SCHWEIZMOBIL_WANDERWEGE, L.SCHWEIZMOBIL_VELO_ROUTEN, L.SCHWEIZMOBIL_MOUNTAINBIKE_ROUTEN,
                    L.SKI_ROUTEN, L.SCHNEESCHUH_ROUTEN, L.HANGNEIGUNG_30, L.WILDRUHEZONEN)) +
                    (if (topic == MapTopic.OFFLINE) emptyList() else listOf("aviation" to aviationLayers)) +
                    (if (topic == MapTopic.OFFLINE_SPEZIAL) listOf("special" to special) else emptyList())
                selected = emptySet()
            }
            MapTopic.GEOLOGIE -> { backgrounds = listOf(B.GEOLOGIE, B.EISZEIT, B.LANDESKARTE); sections = listOf("geology" to listOf(L.GEOLOGIE_POIS)); selected = setOf(L.GEOLOGIE_POIS) }
        }
        return MapLayerSettings(
            topic,
            ArrayList(backgrounds.mapIndexed { i, b -> BackgroundMapLayerEntry(titleKey(b), i == 0, b) }),
            ArrayList(sections.map { (key, layers) ->
                MapLayerSettingsSection("layer_section_$key", ArrayList(layers.map {
                    MapLayerEntry(titleKey(it), it in selected, it, if (it == L.HANGNEIGUNG_30 || it == L.HANGNEIGUNGSKLASSEN_30) 0.7f else 1.0f)
                }))
            })
        )
    }
}
