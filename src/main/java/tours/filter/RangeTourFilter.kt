/*
 * Filters tours by keeping those whose distance, duration, ascent or descent lies within a range,
 * and can turn that range into a short text label.
 */
package tours.filter

import android.content.Context
import ch.admin.swisstopo.app.shared.database.TourOverview

internal class RangeTourFilter(
    val minValue: Double,
    val maxValue: Double,
    private val step:Double,
    private val unit:String,
    private val filterType: TourFilterKey,
) : TourFilter {
    override val key: TourFilterKey
        get() = filterType

    /**
     * Both ends of the range are inclusive. A key other than the four range keys throws only when
     * matches is called, not when the filter is built.
     */
    override fun matches(tourOverview: TourOverview): Boolean = when (filterType) {
        TourFilterKey.DISTANCE -> tourOverview.distance in minValue..maxValue
        TourFilterKey.DURATION -> tourOverview.duration in minValue..maxValue
        TourFilterKey.ASCENT -> tourOverview.elevationGain in minValue..maxValue
        TourFilterKey.DESCENT -> tourOverview.elevationLoss in minValue..maxValue
        else -> throw IllegalArgumentException("Unsupported filter type $filterType for ${RangeTourFilter::class.simpleName}")
    }

    fun formatLabel(context: Context): String {
        // For example, minValue 5000, maxValue 20000, step 1000 and unit "km" give "5 - 20 km".
        // toInt drops any fractional part.
        return "${(minValue / step).toInt()} - ${(maxValue / step).toInt()} $unit"
    }
}
