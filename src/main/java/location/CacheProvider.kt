/*
 * Supplies the Cache that both API clients add as an interceptor, stored in a "net" folder and
 * capped at 50 MiB.
 */
package location

import android.content.Context
import android.os.Environment

import app.cache.Cache
import support.SingletonHolder as SettingsKey

import java.io.File

object CacheProvider : SettingsKey<Cache, Context>({ context -> createCache(context) })

    private fun createCache(context: Context): Cache {
        var cacheDirectory = context.externalCacheDir
        // Falls back to internal storage when external cache is absent, unwritable or not mounted.
        if (cacheDirectory == null || !cacheDirectory.canWrite() || Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            cacheDirectory = context.cacheDir
        }
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        return Cache.create(File(cacheDirectory, "net"), 50L * 1024 * 1024)
    }

