/*
 * Transportation modes, each with an icon resource id. KABINENBAHN and AUFZUG share one icon.
 * TransportAttributes restores these from parcels with valueOf on the constant name.
 */
package ch.admin.swisstopo.augmentedreality.util.models

import androidx.annotation.Keep

import ch.admin.swisstopo.R

@Keep
enum class TransportationType(val iconResource: Int) {
    ZUG(R.drawable.ic_ar_train),
    TRAM(R.drawable.ic_ar_tram),
    METRO(R.drawable.ic_ar_metro),
    SCHIFF(R.drawable.ic_ar_boat),
    BUS(R.drawable.ic_ar_bus),
    ZAHNRADBAHN(R.drawable.ic_ar_rackrailway),
    STANDSEILBAHN(R.drawable.ic_ar_funiculair),
    KABINENBAHN(R.drawable.ic_ar_gondola),
    SESSELBAHN(R.drawable.ic_ar_chairlift),
    AUFZUG(R.drawable.ic_ar_gondola),
}
