package app.offline

import androidx.lifecycle.d1_2

class OfflineViewModel: d1_2() {
    /**
     * Lists start empty, and the model starts not loading.
     */
    var offlineItems: List<String> = ArrayList()
    var selectedTours: List<String> = ArrayList()
    var isLoading: Boolean = false
}
