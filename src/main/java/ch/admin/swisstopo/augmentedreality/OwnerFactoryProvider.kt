package ch.admin.swisstopo.augmentedreality

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import i5.z0_2

private class OwnerFactoryProvider(
    val owner: Fragment,
    val lazy: Lazy<*>
) : () -> ViewModelProvider.Factory {
    /**
     * An owner without a default factory falls back to the fragment's own factory instead of
     * failing.
     */
    override fun invoke(): ViewModelProvider.Factory =
        (z0_2.a(lazy) as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: owner.defaultViewModelProviderFactory
}
