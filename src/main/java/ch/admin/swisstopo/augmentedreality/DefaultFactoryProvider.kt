/*
 * Returns the hosting activity's default ViewModel factory, so ViewModels are built the activity's
 * way, not the fragment's.
 */
package ch.admin.swisstopo.augmentedreality

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class DefaultFactoryProvider(val owner: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = owner.requireActivity().defaultViewModelProviderFactory
}
