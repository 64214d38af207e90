package app.offline

import androidx.lifecycle.ViewModel

/**
 * ViewModel-held offline list strings, selected tours and a loading flag, which outlive
 * configuration changes.
 */
class OfflineViewModel: ViewModel() {
    var offlineItems: List<String> = ArrayList()
    var selectedTours: List<String> = ArrayList()
    var isLoading: Boolean = false
}
