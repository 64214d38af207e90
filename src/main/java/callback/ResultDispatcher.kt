/*
 * Callback that forwards a task result to its target: success values go to onSuccess and errors go
 * to onError.
 */
package callback

import task.TaskError
import task.TaskResult
import task.TaskSuccess

class ResultDispatcher(val target: CallbackTarget, val result: TaskResult) : Callback {
    override fun run() {
        when (result) {
            is TaskSuccess -> target.onSuccess(result.value())
            is TaskError -> target.onError(result.value())
        }
    }

    class ResultCallbackFactory : Callback.CallbackFactory {
        override fun create(target: CallbackTarget, result: TaskResult): Callback =
            ResultDispatcher(target, result)

        /**
         * The factory holds no state, so all instances compare equal, and hashCode uses the class
         * to stay consistent with that.
         */
        override fun equals(other: Any?): Boolean = other is ResultCallbackFactory
        override fun hashCode(): Int = this::class.hashCode()
    }
}
