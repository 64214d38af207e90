/*
 * Reports a Drawable's intrinsic size, with a fallback when either dimension is negative, and
 * holds one main-looper Handler.
 */
package app.graphics

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper

import u1.m_2
import u1.n_2

fun Drawable.sizeOf() = intrinsicSize()

fun mainThreadHandler() = mainHandler.value

private fun Drawable.intrinsicSize() =
    if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {
        n_2.a(intrinsicWidth, intrinsicHeight)
    } else {
        m_2.b.a()
    }

/**
 * Created on first access, without locking (NONE mode).
 */
private val mainHandler: Lazy<Handler> = lazy(LazyThreadSafetyMode.NONE) {
    Handler(Looper.getMainLooper())
}
