/*
 * Supplies view-model creation extras: the producer's result when a producer is given, otherwise
 * the hosting activity's default extras, which requires an attached fragment.
 */
package app.location2

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasFromFragment(val getter: (() -> CreationExtras)?, val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return if (getter != null) getter.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras else fragment.requireActivity().defaultViewModelCreationExtras
    }
}
