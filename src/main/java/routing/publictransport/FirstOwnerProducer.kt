/*
 * Always returns the fragment it was built with, to act as owner.
 */
package routing.publictransport

import androidx.fragment.app.Fragment

class FirstOwnerProducer(private val fragment: Fragment) : () -> Fragment {

    override fun invoke() = fragment
}
