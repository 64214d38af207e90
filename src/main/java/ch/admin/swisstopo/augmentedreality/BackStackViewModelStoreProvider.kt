/*
 * Supplies the hosting activity's ViewModelStore for a fragment; throws if the fragment is
 * detached.
 */
package ch.admin.swisstopo.augmentedreality

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class BackStackViewModelStoreProvider(val owner: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.requireActivity().viewModelStore
}
