/*
 * Resolves creation extras in order: the producer's result, then the owner's default extras, then
 * CreationExtras.Empty.
 */
package app.location2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(val getter: (() -> CreationExtras)?, val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extras = if (getter != null) getter.invoke() else null
        // The lazy owner is read only on this path. If it lacks a default factory, the result is
        // Empty.
        val extras2 = if (extras == null) {
            (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
        } else {
            extras
        }
        return extras2
    }
}
