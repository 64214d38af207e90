package app.util

import java.io.File
import java.io.IOException

/**
 * File system helpers.
 */
object FileUtil {

    /** Makes sure [directory] exists as a directory (creating missing parents). */
    fun ensureDirectory(directory: File) {
        if (!directory.isDirectory && !directory.mkdirs() && !directory.isDirectory) {
            throw IOException("Could not create directory $directory")
        }
    }
}
