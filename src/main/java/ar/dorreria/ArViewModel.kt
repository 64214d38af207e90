/*
 * Holds the AR screen state: the current ArMode, a button's label and click handler, and a success
 * result event. setButton replaces the label and the handler together. The handler starts as
 * noAction, which ignores its argument. arMode is lateinit, so it must be assigned before it is
 * read.
 */
package ar.dorreria

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ch.admin.swisstopo.R
import app.ar.math.ArMode
import app.livedata.PostableValueLiveData

class ArViewModel : ViewModel() {
    lateinit var arMode: ArMode

    val buttonLabel = PostableValueLiveData(R.string.continue_button)
    val onClickAction = PostableValueLiveData<(ArModeAction) -> Unit>(::noAction)
    val resultEvent = MutableLiveData<Boolean>()

    fun setButton(@StringRes label: Int, onClickAction: (ArModeAction) -> Unit) {
        this.buttonLabel.value = label
        this.onClickAction.value = onClickAction
    }

    /**
     * Sets the value directly rather than posting it, so this must run on the main thread.
     */
    fun postResult(success: Boolean) {
        resultEvent.value = success
    }

    companion object {
        private fun noAction(arModeAction: ArModeAction) = Unit
    }
}
