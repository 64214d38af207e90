/*
 * Gives the routing layout typed fields for its tab layout and ViewPager2. bind takes an inflated
 * view and casts it to LinearLayout first. It then looks up the tab layout and the pager by ID and
 * throws NullPointerException naming the first one missing. The root is stored twice, as root and
 * as container.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import ch.admin.swisstopo.R;

import com.google.android.material.tabs.TabLayout;

public final class RoutingBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TabLayout routingTabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    public RoutingBinding(
            @NonNull LinearLayout root,
            @NonNull LinearLayout container,
            @NonNull TabLayout routingTabLayout,
            @NonNull ViewPager2 viewPager
    ) {
        this.root = root;
        this.container = container;
        this.routingTabLayout = routingTabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    public static RoutingBinding bind(@NonNull View rootView) {
        // The cast comes before any lookup, so a root that is not a LinearLayout throws
        // ClassCastException before a missing child would be reported.
        LinearLayout container = (LinearLayout) rootView;

        int idTabLayout = R.id.routing_tab_layout;
        TabLayout routingTabLayout = (TabLayout) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idTabLayout
        );
        if (routingTabLayout == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTabLayout))
        );

        int idViewPager = R.id.routing_view_pager;
        ViewPager2 viewPager = (ViewPager2) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idViewPager
        );
        if (viewPager == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idViewPager))
        );

        // container is passed for both the root and container fields.
        return new RoutingBinding(
                container,
                container,
                routingTabLayout,
                viewPager
        );
    }

}
