/*
 * Supplies a two-page pager with the routing screens: position 0 builds the public transport
 * overview and position 1 the on-foot view.
 */
package routing

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.onfoot.RoutingOnFootFragment
import routing.publictransport.RoutingPublicTransportOverviewFragment

class RoutingPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    companion object {}

    /**
     * Must match the cases in createFragment, because any other position throws there.
     */
    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> RoutingPublicTransportOverviewFragment.createFragment()
            1 -> RoutingOnFootFragment.newInstance()
            else -> throw IllegalArgumentException("No routing fragment for id $position!")
        }
    }
}
