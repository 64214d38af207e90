/*
 * Chooses creation extras from the optional producer first. Next it takes the lazily resolved
 * owner's default extras, and ends with CreationExtras.Empty.
 */
package app.location2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasLatch(private val extrasProducer: (() -> CreationExtras)?, owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {

    private val owner: Lazy<ViewModelStoreOwner>

    init {
        this.owner = owner
    }

    override fun invoke(): CreationExtras {
        val extras = if (extrasProducer != null) extrasProducer.invoke() else null
        // The owner is read only when the producer is absent or yields null; an owner without a
        // default factory gives Empty.
        val result = extras ?: (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
        return result
    }
}
