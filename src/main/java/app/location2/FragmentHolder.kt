/*
 * Each call yields the same fragment instance passed in.
 */
package app.location2

import androidx.fragment.app.Fragment

/**
 * Returns the original fragment.
 */

class FragmentHolder(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
