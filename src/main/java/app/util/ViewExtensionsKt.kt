/*
 * View click helpers: a debounced click listener and a click that opens a URL.
 */
package app.util

import android.content.Intent
import android.net.Uri
import android.view.View

// Ignores clicks that follow the last handled click within timeClickMinInterval milliseconds.
fun View.setDebouncedClickListener(
    timeClickMinInterval: Long = 1000, onClick: (View) -> Unit
) {
    // Each listener keeps its own last-click time, starting at zero so the first click passes.
    var lastClickTime = 0L
    setOnClickListener { view ->
        System.currentTimeMillis().also {
            // Strictly greater: with last click at 5000 and the default interval, a click at 5800
            // is dropped and one at 6001 runs.
            if (it - lastClickTime > timeClickMinInterval) {
                lastClickTime = it
                onClick(view)
            }
        }
    }
}

fun View.openUrlOnClick(url: String) {
    val urlWithProtocol = url.takeIf { it.startsWith("https://") || it.startsWith("http://") }
        ?: "http://$url"
    setDebouncedClickListener { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlWithProtocol))) }
}
