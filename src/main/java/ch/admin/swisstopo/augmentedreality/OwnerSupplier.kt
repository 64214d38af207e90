/*
 * Calls the producer and casts its result to ViewModelStoreOwner, throwing otherwise.
 */
package ch.admin.swisstopo.augmentedreality

import androidx.lifecycle.ViewModelStoreOwner

private class OwnerSupplier(val producer: () -> Any) : () -> ViewModelStoreOwner {
        override fun invoke(): ViewModelStoreOwner =  producer() as ViewModelStoreOwner
    }
