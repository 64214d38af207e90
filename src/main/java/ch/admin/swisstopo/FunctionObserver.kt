/*
 * Turns a plain Kotlin function into a lifecycle Observer that passes each changed value straight
 * to that function, and exposes the function through FunctionAdapter.
 */
package ch.admin.swisstopo

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

public class FunctionObserver(
    public val function: (Any?) -> Unit,
) : Observer<Any?>, FunctionAdapter {
  public override fun onChanged(t: Any?) {
    function(t)
  }

  public override fun getFunctionDelegate(): Function<*> = function

  // Two observers are equal when they wrap the same function.
  public override fun equals(other: Any?): Boolean {
    if (other is Observer<*> && other is FunctionAdapter) {
      return getFunctionDelegate() == other.getFunctionDelegate()
    }
    return false
  }

  /**
   * Hashes the wrapped function, so observers that equals treats as equal also share a hash code.
   */
  public override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
