/*
 * Supplies the default view-model factory of the activity hosting the fragment, which must be
 * attached.
 */
package app.location2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class FactoryFromFragmentTwo(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
