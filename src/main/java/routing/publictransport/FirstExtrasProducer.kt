package routing.publictransport

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Uses the given extras if present, else the owner's default ones, else empty extras
 */
class FirstExtrasProducer(
    private val aux: (() -> CreationExtras?)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // aux may be null or return null; either way the owner's extras are used.
        val extras = aux?.invoke()
        if (extras != null) {
            return extras
        }
        val storeOwner = owner.value
        // Owners without defaults get empty extras.
        return if (storeOwner is HasDefaultViewModelProviderFactory) storeOwner.defaultViewModelCreationExtras else CreationExtras.Empty
    }
}
