/*
 * Lambda that always returns the fragment it was built with.
 */
package ch.admin.swisstopo.augmentedreality

import androidx.fragment.app.Fragment

private class OwnerProvider(val owner: Fragment) : () -> Fragment {
        override fun invoke(): Fragment = owner
    }
