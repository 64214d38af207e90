/*
 * Turns the untyped result of the wrapped producer into a ViewModelStoreOwner.
 */
package routing.publictransport

import androidx.lifecycle.ViewModelStoreOwner

class FirstOwnerCastProducer(private val aux: () -> Any?) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        // Fails with an exception when the result is null or not an owner.
        return aux() as ViewModelStoreOwner
    }
}
