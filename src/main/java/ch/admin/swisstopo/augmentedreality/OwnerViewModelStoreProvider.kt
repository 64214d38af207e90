/*
 * Resolves the lazy value on each call and returns its ViewModelStore; the cast throws for
 * non-owners.
 */
package ch.admin.swisstopo.augmentedreality

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class OwnerViewModelStoreProvider(
    val lazy: Lazy<*>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = (lazy.value as ViewModelStoreOwner).viewModelStore
}
