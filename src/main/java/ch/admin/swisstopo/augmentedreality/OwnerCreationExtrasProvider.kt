/*
 * Picks CreationExtras from the producer, else from the lazily resolved owner's defaults, else the
 * empty extras. Reading the lazy forces it, and the cast throws for non-owners.
 */
package ch.admin.swisstopo.augmentedreality

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelStoreOwner

private class OwnerCreationExtrasProvider(
    val extrasProducer: (() -> CreationExtras)?,
    val lazy: Lazy<*>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: ((lazy.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
