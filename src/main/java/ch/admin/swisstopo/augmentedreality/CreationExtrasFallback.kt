package ch.admin.swisstopo.augmentedreality

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Returns the [CreationExtras] of [extrasProducer], or falls back to the
 * default [CreationExtras] of the [owner]s activity.
 */
private class CreationExtrasFallback(
    val extrasProducer: (() -> CreationExtras)?,
    val owner: Fragment,
) : () -> CreationExtras {
    /**
     * The fallback is read on each call, so the fragment must be attached then, or requireActivity
     * throws.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: owner.requireActivity().defaultViewModelCreationExtras
}
