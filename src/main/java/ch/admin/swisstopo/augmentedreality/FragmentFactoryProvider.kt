/*
 * Resolves the ViewModel factory from the fragment's activity; requireActivity throws unless the
 * fragment is attached.
 */
package ch.admin.swisstopo.augmentedreality

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class FragmentFactoryProvider(
    val owner: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = owner.requireActivity().defaultViewModelProviderFactory
}
