/*
 * Wraps a tour overview list item: a FrameLayout root holding a foreground row and a left swipe
 * background, each wrapped in its own binding. inflate creates item_tour_overview and hands the
 * new root to bind, which finds each child, builds its nested binding straight away, and fails on
 * the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class ItemTourOverviewBinding {
    public final FrameLayout rootView;

    /**
     * A nested binding for the foreground child, created by TourOverviewItemBinding.bind during
     * this class's bind.
     */
    public final TourOverviewItemBinding foreground;

    public final SwipeBackgroundBinding swipeBackgroundLeft;

    public ItemTourOverviewBinding(FrameLayout rootView, TourOverviewItemBinding foreground,
            SwipeBackgroundBinding swipeBackgroundLeft) {
        this.rootView = rootView;
        this.foreground = foreground;
        this.swipeBackgroundLeft = swipeBackgroundLeft;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemTourOverviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false makes the inflater return the new root rather than the
        // parent, which is what bind needs; attaching is done separately below. With
        // attachToParent true and a null parent, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.item_tour_overview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemTourOverviewBinding bind(View view) {
        int id;
        id = R.id.foreground;
        View foreground = ViewBindings.findChildViewById(view, R.id.foreground);
        if (foreground != null) {
            // The nested bind runs before swipeBackgroundLeft is looked up, so any exception from
            // TourOverviewItemBinding.bind surfaces first, ahead of a missing swipe background.
            TourOverviewItemBinding foregroundBinding = TourOverviewItemBinding.bind(foreground);
            id = R.id.swipeBackgroundLeft;
            View swipeBackgroundLeft = ViewBindings.findChildViewById(view, R.id.swipeBackgroundLeft);
            if (swipeBackgroundLeft != null) {
                // The view passed in is already known to be non-null, so SwipeBackgroundBinding's
                // null check cannot fire here; its FrameLayout cast still can.
                SwipeBackgroundBinding swipeBackgroundLeftBinding = SwipeBackgroundBinding.bind(swipeBackgroundLeft);
                return new ItemTourOverviewBinding((FrameLayout) view, foregroundBinding,
                        swipeBackgroundLeftBinding);
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
