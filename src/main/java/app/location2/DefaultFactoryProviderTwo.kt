/*
 * Hands out a view-model factory, preferring the lazy owner's default factory and using the
 * fragment's own default factory otherwise.
 */
package app.location2

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultFactoryProviderTwo(val fragment: Fragment, owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    /**
     * The lazy owner is kept unresolved until invoke reads it.
     */
    private val owner: Lazy<ViewModelStoreOwner>

    init {
        this.owner = owner
    }

    override fun invoke(): ViewModelProvider.Factory {
        return (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.getDefaultViewModelProviderFactory()
    }
}
