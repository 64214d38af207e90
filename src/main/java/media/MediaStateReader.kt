package media

import android.os.Environment
import java.io.File

/**
 * The storage state of the volume holding a path (Environment.MEDIA_*), without throwing: a path
 * on no known volume, or any failure of the lookup, reads as MEDIA_UNKNOWN. Internal app storage
 * is always mounted.
 */
object MediaStateReader {
    fun getStateSafe(path: File): String = try {
        Environment.getExternalStorageState(path)
    } catch (e: Exception) {
        Environment.MEDIA_UNKNOWN
    }
}
