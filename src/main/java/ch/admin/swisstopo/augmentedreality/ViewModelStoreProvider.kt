/*
 * Resolves the ViewModelStore from the fragment's activity, so ViewModels outlive the fragment.
 */
package ch.admin.swisstopo.augmentedreality

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProvider(val owner: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.requireActivity().viewModelStore
}
