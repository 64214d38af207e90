/*
 * Hands out the owner's ViewModelStore and resolves the lazy owner only on the first call; later
 * calls reuse that same owner.
 */
package routing.publictransport

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class FirstStoreProducer(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        val storeOwner = owner.value
        return storeOwner.viewModelStore
    }
}
