/*
 * Forwards each emitted list of strings to the fragment's onTagsChanged, in emission order.
 */
package app.location2

import kotlinx.coroutines.flow.FlowCollector

class StringListCollector(val fragment: LocationDetailBottomSheetFragment) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) : Unit {
        fragment.onTagsChanged(value)
    }
}
