/*
 * Converts epoch milliseconds to and from ISO 8601 text through one shared SimpleDateFormat, and
 * hands its constructor reference to the companion SettingsKey for instance creation.
 */
package app.mapui

import android.content.Context
import support.SingletonHolder as SettingsKey
import ch.admin.swisstopo.app.shared.helpers.DateDelegate
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class IsoDateFormatter private constructor(private val context: Context) : DateDelegate() {
    /**
     * ZZZZZ writes the zone offset with a colon, such as +01:00; the default locale and time zone
     * apply to both directions.
     */
    private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")

    override fun formatIso8601(timestampMillis: Long): String {
        return isoFormat.format(Date(timestampMillis))
    }

    override fun parseIso8601AsTimestampMillis(dateString: String): Long? {
        try {
            // Empty or unparsable input yields null
            return if (dateString.isEmpty()) {
                null
            } else {
                // Only the leading part that matches the pattern is parsed, so trailing characters
                // after a valid timestamp do not cause null.
                isoFormat.parse(dateString)?.time
            }
        } catch (e: ParseException) {
            return null
        }
    }

    companion object : SettingsKey<IsoDateFormatter, Context>(::IsoDateFormatter)
}
