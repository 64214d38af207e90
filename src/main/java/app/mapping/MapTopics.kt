/*
 * Gives every MapTopic a display label and defines which topics are offered, in order, through the
 * topics list.
 */
package app.mapping

import androidx.annotation.StringRes
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapTopic

/**
 * Exhaustive over MapTopic, so a new topic won't compile until it gets a label here.
 */
@StringRes
fun MapTopic.labelResId(): Int {
    return when (this) {
        MapTopic.ALLGEMEIN -> R.string.topic_allgemein
        // Variants share their base topic's label: the three WELLENIA entries, both PROFI entries
        // and all three offline topics, so labels alone can't tell them apart.
        MapTopic.WELLENIA, MapTopic.WELLENIA_LUFTWAFFE, MapTopic.WELLENIA_SPEZIAL-> R.string.topic_wellenia
        MapTopic.GEOLOGIE -> R.string.topic_geologie
        MapTopic.HISTORISCH -> R.string.topic_historisch
        MapTopic.PROFI, MapTopic.PROFI_SPEZIAL -> R.string.topic_profi
        MapTopic.WANDERN -> R.string.topic_wandern
        MapTopic.VELO -> R.string.topic_velo
        MapTopic.OFFLINE_SPEZIAL-> R.string.topic_offline
        MapTopic.SCHNEESPORT -> R.string.topic_schneesport
        MapTopic.OFFLINE, MapTopic.OFFLINE_LUFTWAFFE -> R.string.topic_offline
    }
}

/**
 * Leaves out WELLENIA_LUFTWAFFE and the offline topics, although they still have labels above.
 * Entries keep the order written here.
 */
val topics: List<MapTopic> = listOf(
    MapTopic.ALLGEMEIN,
    MapTopic.WANDERN,
    MapTopic.VELO,
    MapTopic.SCHNEESPORT,
    MapTopic.GEOLOGIE,
    MapTopic.WELLENIA,
    MapTopic.WELLENIA_SPEZIAL,
    MapTopic.HISTORISCH,
    MapTopic.PROFI,
    MapTopic.PROFI_SPEZIAL,
)
