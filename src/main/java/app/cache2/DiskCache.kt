/*
 * Describes a key-based disk cache whose entries are a metadata path plus a data path, and a
 * builder that sizes and creates RealDiskCache. build needs a directory. With a positive
 * minFreeRatio it derives the byte limit from the volume holding that directory; otherwise it
 * takes fixedSize. Editors write an entry and end with commit, which returns a Snapshot, or with
 * abort.
 */
package app.cache2

import android.os.StatFs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath
import java.io.Closeable
import java.io.File

interface DiskCache {
    fun snapshot(key: String): Snapshot?
    fun editor(key: String): Editor?
    val fileSystem: FileSystem

    class Builder {
        var fileSystem = FileSystem.SYSTEM
        var minFreeRatio = 0.02
        var minSize: Long = 10 * 1024 * 1024 // 10 MB
        var maxSize: Long = 250 * 1024 * 1024 // 250 MB
        var fixedSize: Long = 0
        var dispatcher: CoroutineDispatcher = Dispatchers.IO
        var directory: Path? = null

        fun setDirectory(directory: File): Builder {
            return setDirectoryPath(directory.toOkioPath())
        }

        fun setDirectoryPath(directory: Path): Builder {
            this.directory = directory
            return this
        }

        fun build(): DiskCache {
            val directory = checkNotNull(directory) { "directory == null" }
            // Example: 1,000,000 blocks of 4096 bytes at 0.02 gives 81,920,000 bytes, which lies
            // inside 10 MB..250 MB and is kept; a much larger volume is clamped to maxSize.
            val maxSizeBytes: Long = if (minFreeRatio > 0) {
                try {
                    val f = directory.toFile()
                    // The directory is created first so StatFs can query its volume, and a
                    // directory that already exists is fine.
                    f.mkdir()
                    val statFs = StatFs(f.absolutePath)
                    val blockCount = statFs.blockCountLong
                    val blockSizeBytes = statFs.blockSizeLong
                    (minFreeRatio.times(blockCount).times(blockSizeBytes)).toLong()
                        .coerceIn(minSize, maxSize)
                } catch (e: Exception) {
                    // Any failure while querying the volume falls back to minSize.
                    minSize
                }
            } else {
                fixedSize
            }
            return RealDiskCache(
                maxSize = maxSizeBytes,
                directory = directory,
                fileSystem = fileSystem,
                dispatcher = dispatcher
            )
        }
    }

    interface Snapshot : Closeable {
        fun edit(): Editor?
        fun metadata(): Path
        fun data(): Path
    }

    @Suppress("unused")
    interface Editor {
        fun abort()
        fun metadata(): Path
        fun data(): Path
        fun commit(): Snapshot
    }
}
