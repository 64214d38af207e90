/*
 * Holds the state of a shared continue button: whether it shows, its label resource and its click
 * action. Each value is exposed as a read-only StateFlow.
 */
package app.helpcontact

import androidx.lifecycle.ViewModel
import ch.admin.swisstopo.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class HelpContactViewModel : ViewModel() {
    private val visible = MutableStateFlow(false)
    /**
     * Visibility only moves from false to true; nothing here hides the button again.
     */
    fun showButton() { visible.value = true }
    val visibleFlow = visible.asStateFlow()

    private val continueLabel = MutableStateFlow(R.string.continue_button)
    fun setButton(label: Int, onClickAction: () -> Unit) {
        continueLabel.value = label
        this@HelpContactViewModel.onClickAction.value = onClickAction
    }

    /**
     * Starts as a no-op, so the button does nothing until setButton supplies an action.
     */
    private val onClickAction = MutableStateFlow<() -> Unit>({})

    val continueLabelFlow = continueLabel.asStateFlow()
    val onClickActionFlow = onClickAction.asStateFlow()
}
