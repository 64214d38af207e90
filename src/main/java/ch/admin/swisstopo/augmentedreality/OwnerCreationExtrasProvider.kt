package ch.admin.swisstopo.augmentedreality

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import i5.z0_2

private class OwnerCreationExtrasProvider(
    val extrasProducer: (() -> CreationExtras)?,
    val lazy: Lazy<*>
) : () -> CreationExtras {
    /**
     * Falls back to the owner's default extras, then to empty extras when the owner has no default
     * factory.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: (z0_2.a(lazy) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
