package app.location2

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Calls the given producer every time to obtain the store owner.
 */
class StoreOwnerSupplierThree(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
