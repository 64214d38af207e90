/*
 * Supplies activity b's ViewModelStore, reading it from b each time the function is invoked.
 */
package ch.admin.swisstopo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

public class ViewModelStoreProvider10(
    public val b: ComponentActivity,
) : () -> ViewModelStore {
  public override fun invoke(): ViewModelStore = b.viewModelStore
}
