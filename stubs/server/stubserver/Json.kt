// Stands in for the web APIs the app calls: JSON reading and writing for the stand-in server
// (data files in, answers out), through Moshi's plain Map/List/value form.
package stubserver

import com.squareup.moshi.Moshi
import java.io.File

internal object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

    fun parse(text: String): Any? = adapter.fromJson(text)

    @Suppress("UNCHECKED_CAST")
    fun objects(file: File): List<Map<String, Any?>> = parse(file.readText()) as List<Map<String, Any?>>

    @Suppress("UNCHECKED_CAST")
    fun obj(text: String): Map<String, Any?> = parse(text) as Map<String, Any?>

    /** Writes maps, lists, strings, numbers, booleans and nulls; whole numbers as integers. */
    fun write(value: Any?): String = adapter.toJson(whole(value))

    /** Whole doubles (as data files read) are written as integers, which every number field reads. */
    private fun whole(v: Any?): Any? = when (v) {
        is Double -> if (v == Math.rint(v) && Math.abs(v) < 1e15) v.toLong() else v
        is Map<*, *> -> v.entries.associate { it.key to whole(it.value) }
        is List<*> -> v.map(::whole)
        else -> v
    }

    fun quote(s: String): String = adapter.toJson(s)
}
