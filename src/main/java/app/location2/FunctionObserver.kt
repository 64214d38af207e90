/*
 * Adapts a lambda to a LiveData observer: each value is passed to the lambda.
 */
package app.location2

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LambdaObserver(val getter: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        getter(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return getter
    }

    override fun equals(other: Any?): Boolean {
        // Two adapters equal each other when they wrap the same lambda, and hashCode follows that
        // lambda, so equal adapters hash alike.
        return if (other is Observer<*> && other is FunctionAdapter) getFunctionDelegate() == other.getFunctionDelegate() else false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
