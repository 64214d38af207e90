/*
 * Yields the producer's CreationExtras, or the activity's default extras when the producer is null
 * or returns null.
 */
package ch.admin.swisstopo.augmentedreality

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProvider(val extrasProducer: (() -> CreationExtras)?, val owner: Fragment):
    () -> CreationExtras {
    /**
     * requireActivity throws if the fragment is not attached at call time.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: owner.requireActivity().defaultViewModelCreationExtras
}
