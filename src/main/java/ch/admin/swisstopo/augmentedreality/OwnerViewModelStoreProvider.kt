package ch.admin.swisstopo.augmentedreality

import androidx.lifecycle.ViewModelStore
import i5.z0_2

private class OwnerViewModelStoreProvider(
    val lazy: Lazy<*>
) : () -> ViewModelStore {
    /**
     * Reads the store on each call instead of caching it when the provider is built.
     */
    override fun invoke(): ViewModelStore = z0_2.a(lazy).viewModelStore
}
