/*
 * A runnable callback plus a factory whose default builds ResultDispatcher instances for a target
 * and a task result.
 */
package callback

import task.TaskResult

interface Callback {
    interface CallbackFactory {
        fun create(target: CallbackTarget, result: TaskResult): Callback

        companion object {
            @JvmField
            val factory: CallbackFactory = ResultDispatcher.ResultCallbackFactory()
        }
    }

    fun run()
}
