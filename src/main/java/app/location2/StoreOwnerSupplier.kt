/*
 * Defers to the producer on each call, so the owner is obtained lazily.
 */
package app.location2

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerSupplier(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
