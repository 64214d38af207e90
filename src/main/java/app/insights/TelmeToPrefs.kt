/*
 * Stores app-usage and error bookkeeping in one private SharedPreferences file, exposing each
 * value as a read/write property. Every setter writes through its own edit block, which the KTX
 * helper applies asynchronously, so the properties are independent and no call order is required.
 * Unset numbers read as 0, except the error timestamp, which reads as null. Per-event send times
 * are kept under keys built from a caller-supplied event key.
 */
package app.insights

import android.content.Context
import androidx.core.content.edit

class TelmeToPrefs(context: Context) {

    private val prefs = context.getSharedPreferences("ch.ubique.android.telmeto", Context.MODE_PRIVATE)

    var lastAppStop: Long
        get() = prefs.getLong(KEY_LAST_APP_STOP, 0L)
        set(value) = prefs.edit { putLong(KEY_LAST_APP_STOP, value) }

    var lastAppStart: Long
        get() = prefs.getLong(KEY_LAST_APP_START, 0L)
        set(value) = prefs.edit { putLong(KEY_LAST_APP_START, value) }

    var foregroundDuration: Long
        get() = prefs.getLong(KEY_FOREGROUND_DURATION, 0L)
        set(value) = prefs.edit { putLong(KEY_FOREGROUND_DURATION, value) }

    var appOpenCount: Int
        get() = prefs.getInt(KEY_APP_OPEN_COUNT, 0)
        set(value) = prefs.edit { putInt(KEY_APP_OPEN_COUNT, value) }

    var lastErrorCode: String?
        get() = prefs.getString(KEY_LAST_ERROR_CODE, null)
        set(value) = prefs.edit { putString(KEY_LAST_ERROR_CODE, value) }

    // -1 marks a missing timestamp
    var lastErrorTimestamp: Long?
        get() = prefs.getLong(KEY_LAST_ERROR_TIMESTAMP, -1).takeIf { it != -1L }
        set(value) = prefs.edit {
            if (value != null) {
                putLong(KEY_LAST_ERROR_TIMESTAMP, value)
            } else {
                // Removing the key, rather than storing -1, makes the getter fall back to its -1
                // default and so return null.
                remove(KEY_LAST_ERROR_TIMESTAMP)
            }
        }

    /**
     * Each event key gets its own preference entry, so an event that was never sent reads as 0.
     */
    fun getLastEventSendTimestamp(eventKey: String): Long {
        return prefs.getLong("KEY_LAST_EVENT_SEND_TIMESTAMP_$eventKey", 0)
    }

    fun setLastEventSendTimestamp(eventKey: String, timestamp: Long) {
        prefs.edit { putLong("KEY_LAST_EVENT_SEND_TIMESTAMP_$eventKey", timestamp) }
    }

    companion object {
        private const val KEY_LAST_APP_STOP = "KEY_LAST_APP_STOP"
        private const val KEY_LAST_APP_START = "KEY_LAST_APP_START"
        private const val KEY_FOREGROUND_DURATION = "KEY_FOREGROUND_DURATION"
        private const val KEY_APP_OPEN_COUNT = "KEY_APP_OPEN_COUNT"
        private const val KEY_LAST_ERROR_CODE = "KEY_LAST_ERROR_CODE"
        private const val KEY_LAST_ERROR_TIMESTAMP = "KEY_LAST_ERROR_TIMESTAMP"
    }

}
