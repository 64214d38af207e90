/*
 * Logs the seconds elapsed since time, e.g. 2500 ms becomes 2.5s.
 */
package ch.admin.swisstopo.augmentedreality

import android.util.Log

private fun ArFragmentOpenGl.onHighResTileError(time : Long) {
    Log.d(ArFragmentOpenGl.TAG, "Updated high-res tiles in: " + ((System.currentTimeMillis() - time) / 1000f) + "s")
    // With no AR session, the loading indicator is cleared.
    if (arSessionState == null) {
        arViewModel.setLoadingProgress(null)
    }
}
