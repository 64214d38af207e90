/*
 * Point-of-interest categories, each carrying an icon and a colour resource id as an Int. Several
 * categories share the same pair, for example VIEW_POINT, OBSERVATORY and LOOKOUT_TOWER, so the
 * pair alone cannot identify a category.
 */
package ch.admin.swisstopo.augmentedreality.util.models

import androidx.annotation.Keep

import ch.admin.swisstopo.R

@Keep
enum class PoiType(val iconResource: Int, val colorResource: Int) {
    PEAK(R.drawable.ic_ar_peak, R.color.ar_grey),
    VIEW_POINT(R.drawable.ic_ar_flag, R.color.ar_orange),
    PUBLIC_TRANSPORT(R.drawable.ic_ar_train, R.color.ar_blue),
    STADIUM(R.drawable.ic_ar_city, R.color.ar_red),
    OBSERVATORY(R.drawable.ic_ar_flag, R.color.ar_orange),
    LOOKOUT_TOWER(R.drawable.ic_ar_flag, R.color.ar_orange),
    GLACIER(R.drawable.ic_ar_glacier, R.color.ar_blue_light),
    LAKE(R.drawable.ic_ar_lake, R.color.ar_blue_light),
    CITY(R.drawable.ic_ar_city, R.color.ar_red),
    SKI_JUMP(R.drawable.ic_ar_city, R.color.ar_red),
}
