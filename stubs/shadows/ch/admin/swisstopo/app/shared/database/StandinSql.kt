// Stand-in support for the native library libswisstopo_app_shared: opens the SQLite file at the path
// the app hands to a database factory (android.database.sqlite), creating its folder if needed.
package ch.admin.swisstopo.app.shared.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.File

internal object StandinSql {
    fun open(path: String, vararg schema: String): SQLiteDatabase {
        File(path).absoluteFile.parentFile?.mkdirs()
        val db = SQLiteDatabase.openOrCreateDatabase(File(path), null)
        schema.forEach { db.execSQL(it) }
        return db
    }
}

internal inline fun <T> Cursor.mapRows(row: (Cursor) -> T): ArrayList<T> = use {
    val out = ArrayList<T>()
    while (it.moveToNext()) out.add(row(it))
    out
}

internal fun Cursor.stringOrNull(i: Int): String? = if (isNull(i)) null else getString(i)
internal fun Cursor.longOrNull(i: Int): Long? = if (isNull(i)) null else getLong(i)
internal fun Cursor.doubleOrNull(i: Int): Double? = if (isNull(i)) null else getDouble(i)
