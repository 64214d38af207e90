package ch.admin.swisstopo.settings

import android.content.Context
import app.storage.AppPreferences

/** The user's unit system (metric or imperial), read from the app preferences on each call. */
class UnitSettings private constructor(private val context: Context) {

    @get:JvmName("metric")
    val isMetric: Boolean
        get() = AppPreferences.getInstance(context).isMetricMode

    fun isMetric(): Boolean = isMetric

    companion object {
        fun getInstance(context: Context): UnitSettings = UnitSettings(context.applicationContext)
        fun from(context: Context): UnitSettings = getInstance(context)
        fun of(context: Context): UnitSettings = getInstance(context)
    }
}
