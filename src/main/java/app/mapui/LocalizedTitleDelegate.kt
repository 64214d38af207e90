/*
 * Supplies default titles for start points, destinations, waypoints and imported tours from the
 * context's string resources, with the current date inserted into the imported-tour title.
 */
package app.mapui

import android.content.Context
import support.SingletonHolder as SettingsKey
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.helpers.LocalizationDelegate
import java.text.DateFormat
import java.util.Calendar

class LocalizedTitleDelegate private constructor(private val context: Context) : LocalizationDelegate() {
    override fun startpointDefaultTitle(): String = context.getString(R.string.startpoint)
    override fun endpointDefaultTitle(): String = context.getString(R.string.destination)
    override fun waypointDefaultTitle(): String = context.getString(R.string.point)
    override fun importedTourDefaultTitle(): String {
        // Date style and language follow the device's default locale, so the inserted text varies
        // between devices.
        val dateFormat = DateFormat.getDateInstance()
        val dateStr = dateFormat.format(Calendar.getInstance().time)
        
        val format = context.getString(R.string.imported_tour_default_title_format)
        // Every "{DATE}" in the resource string is replaced, so "Tour {DATE}" becomes "Tour"
        // followed by today's date; a string without the placeholder is returned unchanged.
        return format.replace("{DATE}", dateStr)
    }

    companion object : SettingsKey<LocalizedTitleDelegate, Context>({ LocalizedTitleDelegate(it) })
}
