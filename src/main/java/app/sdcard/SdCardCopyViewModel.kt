/*
 * Moves downloaded map tiles between the app's primary files folder and a removable SD card, in
 * the direction the stored preference asks for. resolveDirectories must run first, because it sets
 * the source, the target and the byte total that startCopying and progress reporting depend on.
 * startCopying refuses to run while a tile database migration is pending or when space is short.
 * Otherwise it copies on an IO coroutine, deleting the source only after a full copy and the
 * partial target after a failure. All progress, completion and errors go to one LiveData of
 * CopyState, and cancelCopying stops the job and removes the partial target.
 */
package app.sdcard

import android.app.Application
import android.content.Context
import android.os.Environment
import android.os.StatFs
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.storage.AppPreferences
import app.storage.TilesRepository
import ch.admin.swisstopo.R
import java.io.File
import java.io.IOException
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SdCardCopyViewModel(application: Application) : AndroidViewModel(application) {

    private val appContext: Context = application.applicationContext
    /**
     * The state starts as Idle. It is updated with postValue so that the IO coroutines can publish
     * from a background thread.
     */
    private val state: MutableLiveData<CopyState> = MutableLiveData(CopyState.Idle)

    private var sourceDir: File? = null
    private var targetDir: File? = null
    /**
     * This total, set by resolveDirectories, is the divisor for progress. A value of 0 makes
     * resolution fail.
     */
    private var totalBytes: Long = 0
    /**
     * Set when the copy coroutine starts, and used as the base for the speed estimate.
     */
    private var startTime: Long = 0
    /**
     * Kept so that cancelCopying can cancel the running copy and wait for it to stop before
     * deleting anything.
     */
    private var copyJob: Job? = null

    fun getState(): LiveData<CopyState> {
        return state
    }

    /**
     * This does nothing until resolveDirectories has set a target. The job is awaited before
     * deletion so no file is written after the partial copy is removed; the source is left intact.
     * A copy that already finished has deleted the source, so its target is kept.
     */
    fun cancelCopying() {
        val target = targetDir ?: return
        val source = sourceDir
        viewModelScope.launch(Dispatchers.IO) {
            copyJob?.also {
                it.cancelAndJoin()
            }
            if (source?.exists() == true) target.deleteRecursively()
        }
    }

    fun reset() {
        // Posting instead of setting allows a call from any thread. If several posts arrive before
        // the main thread runs, observers see only the last one.
        state.postValue(CopyState.Idle)
    }

    /** Resolves the directories for moving the tiles between internal storage and SD card. returns true if resolution was successful. */
    fun resolveDirectories(): Boolean {
        // Clearing these first means that a failed resolution leaves startCopying and
        // cancelCopying returning early.
        sourceDir = null
        targetDir = null
        totalBytes = 0

        val appPreferences = AppPreferences.getInstance(appContext)
        val tileRepository = TilesRepository.getInstance(appContext)

        // The tiles database size is used first. When it is 0, the repository's total downloaded
        // size is used instead.
        totalBytes = TilesRepository.getTilesDbSize(appContext)
        if (totalBytes == 0L) {
            totalBytes = tileRepository.totalDownloadedDiskSpace
        }

        val internalStorageDir = File(appContext.getExternalFilesDir(null), "/tiles")
        // getExternalFilesDirs can hold null entries for volumes that are not available. The first
        // removable volume is taken, and if there is none, resolution fails with both directories
        // left null.
        val sdCardDir = appContext.getExternalFilesDirs(null)
            .firstOrNull { it != null && Environment.isExternalStorageRemovable(it) }
            ?.let { File(it, "/tiles") }
            ?: return false

        // When the preference is set, tiles move from the primary folder onto the card. Otherwise
        // they move from the card back to the primary folder.
        if (appPreferences.isStoreTilesOnSdCard) {
            sourceDir = internalStorageDir
            targetDir = sdCardDir
        } else {
            sourceDir = sdCardDir
            targetDir = internalStorageDir
        }

        // Both directories are set by this point, so the result depends on the byte total being
        // non-zero.
        return sourceDir != null && targetDir != null && totalBytes != 0L
    }

    fun startCopying() {
        // Returns without posting any state unless resolveDirectories succeeded first.
        val fromDir = sourceDir ?: return
        val toDir = targetDir ?: return

        // check for pending migration
        if (TilesRepository.hasTilesDb(appContext)) {
            state.postValue(CopyState.ERROR(appContext.getString(R.string.error_migration_pending)))
            return
        }

        // check disk space
        val freeSpace = getFreeSpace(toDir)
        // The whole total must fit in the free space. Files that already exist in the target, and
        // would be overwritten, are not subtracted.
        if (freeSpace < totalBytes) {
            state.postValue(CopyState.ERROR(appContext.getString(R.string.error_not_enough_space)))
            return
        }

        copyJob = viewModelScope.launch(Dispatchers.IO) {
            startTime = System.currentTimeMillis()
            // This coroutine's scope is passed in so that the copy can stop between files once it
            // is cancelled.
            val success = copyRecursively(
                source = fromDir,
                target = toDir,
                overwrite = true,
                onBytesCopied = ::reportProgress,
                onError = ::reportCopyError,
                coroutineScope = this,
            )

            // After cancellation neither directory is deleted here, because cancelCopying removes
            // the target itself.
            if (!isActive) return@launch

            // Every false result other than cancellation has already posted an ERROR through
            // reportCopyError, so this branch only cleans up the partial target.
            if (!success) {
                toDir.deleteRecursively()
            } else {
                // The source is deleted only after a successful copy, and Finished is posted after
                // that.
                fromDir.deleteRecursively()
                state.postValue(CopyState.Finished)
            }
        }
    }

    private fun getFreeSpace(dir: File): Long {
        // A folder not created yet is measured at its nearest existing parent.
        val statFs = StatFs(generateSequence(dir) { it.parentFile }.first { it.exists() }.path)
        // The space available to the app is the block count times the block size. For example,
        // 1000 blocks of 4096 bytes gives 4,096,000 bytes.
        return statFs.availableBlocksLong * statFs.blockSizeLong
    }

    private fun reportProgress(bytesCopied: Long) {
        // For example, with 1,000,000 bytes in total and 250,000 copied after 2000 ms, progress is
        // 0.25 and the rate is 125 bytes/ms. The remaining 750,000 bytes then take 6000 ms,
        // reported as 6 seconds after rounding up.
        val progress = bytesCopied.toFloat() / totalBytes
        val bytesPerMilli = bytesCopied.toFloat() / (System.currentTimeMillis() - startTime)
        val remainingBytes = totalBytes - bytesCopied
        val remainingSeconds = ceil((remainingBytes / bytesPerMilli / 1000).toDouble()).toFloat().toLong()
        state.postValue(CopyState.RUNNING(progress, remainingSeconds))
    }

    private fun reportCopyError(file: File, exception: IOException): OnErrorAction {
        state.postValue(CopyState.ERROR(exception.message))
        // Any error ends the copy, because TERMINATE makes copyRecursively return false at the
        // point where the error occurred.
        return OnErrorAction.TERMINATE
    }

    /**
     * Returns true when the walk ends without a TERMINATE answer or a cancellation. A
     * non-TERMINATE answer from onError skips the failing entry and carries on.
     */
    private fun copyRecursively(
        source: File,
        target: File,
        overwrite: Boolean = false,
        onBytesCopied: (Long) -> Unit,
        onError: (File, IOException) -> OnErrorAction,
        coroutineScope: CoroutineScope? = null,
    ): Boolean {
        return when {
            // With reportCopyError as onError, a missing source always ends with false.
            !source.exists() -> onError(
                source,
                NoSuchFileException(source, reason = "The source file doesn't exist."),
            ) != OnErrorAction.TERMINATE

            else -> try {
                var bytesCopied = 0L
                var filesCopied = 0

                // walkTopDown visits each directory before its contents, so target directories are
                // created before files are copied into them. The onFail callback cannot return
                // from this function, so a TERMINATE answer there is turned into
                // CopyAbortedException and caught below.
                source.walkTopDown().onFail { f, e ->
                    onError(f, e)
                        .takeIf { it == OnErrorAction.TERMINATE }
                        ?.also { throw CopyAbortedException(f) }
                }.forEach { src ->
                    if (!src.exists()) {
                        if (onError(
                                src,
                                NoSuchFileException(src, reason = "The source file doesn't exist."),
                            ) == OnErrorAction.TERMINATE
                        ) {
                            return false
                        }
                    } else {
                        // For example, source /x/tiles and entry /x/tiles/12/3.png map to
                        // target/12/3.png. The source root itself maps to the target directory.
                        val dst = File(target, src.toRelativeString(source))
                        // A directory landing on an existing directory is merged into it. Any
                        // other clash needs overwrite so that the existing entry can be deleted
                        // first.
                        if (dst.exists() && !(src.isDirectory && dst.isDirectory)) {
                            val deleted = if (overwrite) {
                                if (dst.isDirectory) dst.deleteRecursively() else dst.delete()
                            } else {
                                false
                            }
                            if (!deleted) {
                                if (onError(
                                        dst,
                                        FileAlreadyExistsException(src, dst, "The destination file already exists."),
                                    ) == OnErrorAction.TERMINATE
                                ) {
                                    return false
                                }
                                // Reached only when the entry could not be removed and onError
                                // allowed the walk to continue, so the entry is skipped.
                                return@forEach
                            }
                        }

                        when {
                            src.isDirectory -> {
                                dst.mkdirs()
                                // Directories return here, so they add nothing to the byte or file
                                // counts and skip the cancellation check.
                                return@forEach
                            }

                            else -> {
                                try {
                                    src.copyTo(dst, overwrite)
                                } catch (e: IOException) {
                                    if (onError(src, e) == OnErrorAction.TERMINATE) return false
                                    return@forEach
                                }
                                // A destination whose length differs from the source is reported.
                                // If onError lets the walk continue, the file still counts as
                                // copied.
                                val expected = src.length()
                                if (dst.length() != expected) {
                                    if (onError(
                                            src,
                                            IOException("Source file wasn't copied completely, length of destination file differs."),
                                        ) == OnErrorAction.TERMINATE
                                    ) {
                                        return false
                                    }
                                }
                            }
                        }

                        // Cancellation is checked after each file, so a cancelled copy stops
                        // between files and not partway through one.
                        if (coroutineScope?.isActive == false) return false

                        bytesCopied += src.length()
                        filesCopied++

                        // report progress every 20 files
                        if (filesCopied.mod(20) == 0) {
                            // Progress is only reported on every 20th file. Fewer than 20 files,
                            // or the last partial batch, produce no report.
                            onBytesCopied(bytesCopied)
                        }
                    }
                }
                // Also reached when onError let some entries be skipped.
                true
            } catch (e: CopyAbortedException) {
                false
            }
        }
    }

    /**
     * Thrown from onFail to leave the walk. It extends FileSystemException, so it carries the file
     * that failed.
     */
    class CopyAbortedException(file: File) : FileSystemException(file)
}
