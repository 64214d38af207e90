/*
 * Station categories that parcel code stores and restores by constant name.
 */
package ch.admin.swisstopo.augmentedreality.util.models

import androidx.annotation.Keep

@Keep
enum class StationType {
    HALTESTELLE,
    REINER_BETRIEBSPUNKT,
    BEDIENPUNKT,
    HALTESTELLE_UND_BEDIENPUNKT,
}
