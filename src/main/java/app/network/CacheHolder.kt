/*
 * Provides one disk Cache shared through SingletonHolder, stored in an ar_net folder under the
 * external cache directory when that is usable and under the internal cache directory otherwise.
 */
package app.network

import android.content.Context
import android.os.Environment
import app.cache.Cache
import support.SingletonHolder
import java.io.File

/**
 * 缓存持有者
 */
object CacheHolder : SingletonHolder<Cache, Context>({ context ->
    // 外部缓存目录不可写或未挂载时，改用内部缓存目录
    var cacheDir = context.externalCacheDir
    if (cacheDir == null || !cacheDir.canWrite() || Environment.getExternalStorageState() != "mounted") {
        cacheDir = context.cacheDir
    }
    // 最大 256 MB
    Cache.create(File(cacheDir, "ar_net"), 268435456L)
})
