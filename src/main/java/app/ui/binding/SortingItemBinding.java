/*
 * Ties a sorting option row to its views: a LinearLayout root, a text label, and an icon for the
 * sort order. bind casts the root, then finds the label and the icon in that order, throwing on
 * the first that is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class SortingItemBinding {
    public final LinearLayout rootView;

    public final LinearLayout container;

    public final TextView label;

    public final ImageView itemSortingOrderIcon;

    public SortingItemBinding(LinearLayout rootView, LinearLayout container, TextView label,
            ImageView itemSortingOrderIcon) {
        this.rootView = rootView;
        this.container = container;
        this.label = label;
        this.itemSortingOrderIcon = itemSortingOrderIcon;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root cast comes before any lookup, so a non-LinearLayout root fails with
     * ClassCastException before missing children are reported. rootView and container are the same
     * view. label and itemSortingOrderIcon must both exist.
     */
    public static SortingItemBinding bind(View view) {
        // Left unassigned until the cast below completes, so the error branch is reached only
        // through a failed lookup.
        int id;
        LinearLayout container = (LinearLayout) view;
        id = R.id.item_sorting_label;
        TextView label = ViewBindings.findChildViewById(view, R.id.item_sorting_label);
        if (label != null) {
            id = R.id.item_sorting_order_icon;
            ImageView itemSortingOrderIcon = ViewBindings.findChildViewById(view, R.id.item_sorting_order_icon);
            if (itemSortingOrderIcon != null) {
                return new SortingItemBinding((LinearLayout) view, container, label, itemSortingOrderIcon);
            }
        }
        // With the label present but the icon absent, id holds R.id.item_sorting_order_icon here
        // and the message names that view.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
