/*
 * Holds bottom sheet state for observers: visibility as LiveData starting at false, collapse
 * changes as one-shot events, and a collapse request flag. requestCollapse only raises the flag,
 * and consumeCollapseRequest returns it and clears it in one atomic step.
 */
package app.errordialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.LiveData
import app.livedata.PostableValueLiveData
import app.livedata.SingleLiveEvent
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class SheetViewModel : ViewModel() {

    private val visibleState = PostableValueLiveData(false)
    val visible: LiveData<Boolean> = visibleState

    val collapsedState = SingleLiveEvent<Boolean>()
    val pendingCount = AtomicInteger(0)

    // Set by requestCollapse() and cleared once read by consumeCollapseRequest()
    private var collapseRequested = AtomicBoolean(false)

    /**
     * getAndSet makes each request read true once, so a second call without a new requestCollapse
     * returns false.
     */
    fun consumeCollapseRequest(): Boolean {
        return collapseRequested.getAndSet(false)
    }

    val collapseEvent = SingleLiveEvent<Boolean>()

    fun requestCollapse() {
        collapseRequested.set(true)
    }

    fun setCollapsed(isCollapsed: Boolean) {
        collapseEvent.postValue(isCollapsed)
    }

    fun setVisible(visible: Boolean) {
        visibleState.postValue(visible)
    }
}
