package app.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * Listen to text changes emitted as a flow
 *
 * The text watcher is added when the flow starts being collected and removed when the collection completes.
 *
 * ```
 * source.textChanges()
 *     .map {
 *         it.toString().trim()
 *     }
 *     .distinctUntilChanged()
 *     .onEach {
 *         println("Text changed to $it")
 *     }.launchIn(lifecycleScope)
 * ```
 */
fun EditText.textChanges(): Flow<CharSequence> {
    // Replay 1 hands the latest text to new collectors. DROP_OLDEST with 5 extra slots means
    // tryEmit never fails; only stale values are lost.
    val flow = MutableSharedFlow<CharSequence>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            // A null Editable is skipped.
            s ?: return
            // Emits a String copy, since the Editable keeps changing in place.
            flow.tryEmit(s.toString())
        }
    }
    // The watcher is attached only while the flow is being collected.
    return flow
        .onStart { addTextChangedListener(watcher) }
        .onCompletion { removeTextChangedListener(watcher) }
}
