/*
 * Supplies the ViewModelStore of the activity hosting the fragment, which must be attached.
 */
package app.location2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreFromFragmentThree(val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
