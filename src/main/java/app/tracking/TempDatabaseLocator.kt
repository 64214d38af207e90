/*
 * Gives the absolute path of the tracker's temporary SQLite database file.
 */
package app.tracking

import android.content.Context

object TempDatabaseLocator {
    fun tempDatabasePath(context: Context): String {
        return context.getDatabasePath("topo_track_temp.sqlite").absolutePath
    }
}
