/*
 * Bridges the pager's page flow into shared Compose state by writing each emitted page index into
 * pageIndex.
 */
package app.helpcontact

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class PageIndexCollector(private val pageIndex: MutableState<Int>) : FlowCollector<Int> {
    private suspend fun setPageIndex(index: Int) {
        pageIndex.value = index
    }

    override suspend fun emit(value: Int) {
        setPageIndex(value)
    }

}
