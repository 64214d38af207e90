/*
 * Picks a view-model factory: the owner's default factory when the owner provides one, otherwise
 * the fragment's own default factory.
 */
package app.location2

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultFactoryProvider(val fragment: Fragment,   val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading owner.value here resolves the lazy owner at call time rather than at
        // construction.
        return (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.getDefaultViewModelProviderFactory()
    }
}
