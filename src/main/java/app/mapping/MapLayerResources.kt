/*
 * Maps each background map layer to the drawable shown as its preview and to the string used as
 * its name. Both functions are exhaustive when expressions over BackgroundMapLayer, so a new layer
 * constant stops compilation until it has an entry in each.
 */
package app.mapping

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer

/**
 * Several layers share a drawable. LANDESKARTE_PK1000 reuses the LANDESKARTE image, and
 * MIL_AIRSPACE_CHART, SPERR_GEFAHRENZONEN_KARTE and MIL_PILOT_CHART fall back to it as well, so
 * these layers can't be told apart by image alone.
 */
@DrawableRes
fun BackgroundMapLayer.drawableResId(): Int {
    return when (this) {
        BackgroundMapLayer.LANDESKARTE, BackgroundMapLayer.LANDESKARTE_PK1000 -> R.drawable.map_landeskarte
        BackgroundMapLayer.LANDESKARTE_GRAUSTUFEN -> R.drawable.map_landeskarte_bw
        BackgroundMapLayer.WINTERLANDESKARTE -> R.drawable.map_winterlandeskarte
        BackgroundMapLayer.LUFTBILD -> R.drawable.map_luftbild
        BackgroundMapLayer.LUFTFAHRT_ICAO -> R.drawable.map_icao
        BackgroundMapLayer.BAZL_SEGELFLUG -> R.drawable.map_bazl
        // 0 is not a valid Android resource id, so callers must check for it before loading an
        // image for PLACEHOLDER.
        BackgroundMapLayer.PLACEHOLDER -> 0
        BackgroundMapLayer.MIL_AIRSPACE_CHART,
        BackgroundMapLayer.SPERR_GEFAHRENZONEN_KARTE,
        BackgroundMapLayer.MIL_PILOT_CHART -> R.drawable.map_landeskarte
        BackgroundMapLayer.DUFOURKARTE -> R.drawable.map_dufourkarte
        BackgroundMapLayer.SIEGFRIEDKARTE -> R.drawable.map_siegfriedkarte
        BackgroundMapLayer.LUFTBILD_HIST -> R.drawable.map_luftbild_wms
        BackgroundMapLayer.EISZEIT -> R.drawable.map_eiszeit
        BackgroundMapLayer.GEOLOGIE -> R.drawable.map_geologie
        BackgroundMapLayer.VECTOR_IMAGERY_BASEMAP -> R.drawable.map_vector_imagery_basemap
        BackgroundMapLayer.VECTOR_BASEMAP -> R.drawable.map_vector_basemap
        BackgroundMapLayer.VECTOR_BASEMAP_WINTER -> R.drawable.map_vector_basemap_winter
        BackgroundMapLayer.ZEITREISE -> R.drawable.map_zeitreise
        BackgroundMapLayer.ZEITREISE_LUFTBILDER -> R.drawable.map_zeitreise_luftbilder
    }
}

/**
 * Unlike the drawables, every layer except PLACEHOLDER gets its own label, so layers that share a
 * preview image are still told apart by name.
 */
@StringRes
fun BackgroundMapLayer.labelResId(): Int {
    return when (this) {
        BackgroundMapLayer.LANDESKARTE -> R.string.layer_settings_swiss_map
        BackgroundMapLayer.LANDESKARTE_PK1000 -> R.string.layer_settings_swiss_map_pk1000
        BackgroundMapLayer.LANDESKARTE_GRAUSTUFEN -> R.string.layer_settings_swiss_map_blackwhite
        BackgroundMapLayer.WINTERLANDESKARTE -> R.string.layer_settings_winter_map
        BackgroundMapLayer.LUFTBILD -> R.string.layer_settings_luftbild
        // This is the same 0 sentinel as in drawableResId. Passing it to Resources.getString
        // throws NotFoundException, so PLACEHOLDER needs a check first.
        BackgroundMapLayer.PLACEHOLDER -> 0
        BackgroundMapLayer.LUFTFAHRT_ICAO -> R.string.layer_settings_luftfahrt_icao
        BackgroundMapLayer.BAZL_SEGELFLUG -> R.string.layer_settings_bazl_segelflug
        BackgroundMapLayer.MIL_AIRSPACE_CHART -> R.string.layer_militaerische_luftfahrt
        BackgroundMapLayer.SPERR_GEFAHRENZONEN_KARTE -> R.string.layer_settings_mil_sperr_gefahrenzonen
        BackgroundMapLayer.MIL_PILOT_CHART -> R.string.layer_settings_mil_pilot_chart
        BackgroundMapLayer.DUFOURKARTE -> R.string.layer_settings_dufour
        BackgroundMapLayer.SIEGFRIEDKARTE -> R.string.layer_settings_siegfried
        BackgroundMapLayer.LUFTBILD_HIST ->  R.string.layer_settings_luftbild_hist
        BackgroundMapLayer.EISZEIT ->  R.string.layer_settings_eiszeit
        BackgroundMapLayer.GEOLOGIE ->  R.string.layer_settings_geologie
        BackgroundMapLayer.VECTOR_IMAGERY_BASEMAP -> R.string.layer_settings_imagery_basemap
        BackgroundMapLayer.VECTOR_BASEMAP -> R.string.layer_settings_vector_basemap
        BackgroundMapLayer.VECTOR_BASEMAP_WINTER -> R.string.layer_settings_vector_basemap_winter
        BackgroundMapLayer.ZEITREISE -> R.string.layer_settings_zeitreise
        BackgroundMapLayer.ZEITREISE_LUFTBILDER -> R.string.layer_settings_zeitreise_luftbilder
    }
}
