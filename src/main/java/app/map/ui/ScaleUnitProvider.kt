package app.map.ui

import android.content.Context
import app.storage.AppPreferences
import app.util2.UnitFormatter
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleUnitConfiguration

internal object ScaleUnitProvider {

    /** Returns scale bar config in meters (metric). */
    fun getDefaultScaleUnitConfiguration(): ScaleUnitConfiguration {
        // Judging by the imperial arguments, the first value is a factor from meters and the
        // second the number of small units per large unit (1000 m per km).
        return ScaleUnitConfiguration(1f, 1000, 1)
    }

    /** Returns scale bar config in imperial units (feet / miles) when non-metric mode is set. */
    fun getScaleUnitConfiguration(context: Context): ScaleUnitConfiguration {
        val metricMode = AppPreferences.getInstance(context).isMetricMode
        return if (metricMode) {
            getDefaultScaleUnitConfiguration()
        } else {
            // toInt() drops any fractional part of FEET_PER_MILE.
            ScaleUnitConfiguration(
                UnitFormatter.getMetersToFeet(),
                UnitFormatter.getFeetPerMile().toInt(),
                1,
            )
        }
    }
}
