/*
 * Returns the given producer's extras if present, else the default creation extras of the activity
 * hosting the fragment, which must be attached.
 */
package app.location2

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasByDelegate2(private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return if (extrasProducer != null) extrasProducer.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras else fragment.requireActivity().defaultViewModelCreationExtras
    }
}
