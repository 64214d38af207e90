/*
 * Yields creation extras from the optional producer. It falls back to the activity's default
 * extras when there is no producer or the producer yields null.
 */
package app.location2

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasFromFragmentTwo(private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extras = if (extrasProducer != null) extrasProducer.invoke() else null
        // requireActivity throws if the fragment is not attached.
        val result = extras ?: fragment.requireActivity().defaultViewModelCreationExtras
        return result
    }
}
