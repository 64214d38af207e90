/*
 * Wraps a fragment so each call returns that same instance.
 */
package app.location2

import androidx.fragment.app.Fragment

class FragmentHolderTwo(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
