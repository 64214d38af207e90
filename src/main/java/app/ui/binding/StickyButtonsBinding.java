/*
 * Ties a sticky button bar to its views: a ConstraintLayout root, exposed as both rootView and
 * container, with a FrameLayout on the left and a LinearLayout on the right for buttons. bind
 * casts the root first, then finds the left and right containers in that order.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class StickyButtonsBinding {
    public final ConstraintLayout rootView;

    /**
     * Set by bind to the same object as rootView.
     */
    public final ConstraintLayout container;

    public final FrameLayout leftStickyButtonContainer;

    public final LinearLayout rightStickyButtonContainer;

    public StickyButtonsBinding(ConstraintLayout rootView, ConstraintLayout container,
            FrameLayout leftStickyButtonContainer, LinearLayout rightStickyButtonContainer) {
        this.rootView = rootView;
        this.container = container;
        this.leftStickyButtonContainer = leftStickyButtonContainer;
        this.rightStickyButtonContainer = rightStickyButtonContainer;
    }

    public static StickyButtonsBinding bind(View view) {
        int id;
        // Casting before any lookup means a root of another type throws ClassCastException even
        // when both button containers are missing.
        ConstraintLayout container = (ConstraintLayout) view;
        id = R.id.left_sticky_button_container;
        FrameLayout leftStickyButtonContainer = ViewBindings.findChildViewById(view, R.id.left_sticky_button_container);
        if (leftStickyButtonContainer != null) {
            id = R.id.right_sticky_button_container;
            LinearLayout rightStickyButtonContainer = ViewBindings.findChildViewById(view, R.id.right_sticky_button_container);
            if (rightStickyButtonContainer != null) {
                // The root is cast again for rootView; this cannot fail because the cast above
                // already passed.
                return new StickyButtonsBinding((ConstraintLayout) view, container,
                        leftStickyButtonContainer, rightStickyButtonContainer);
            }
        }
        // id names the left container if it was absent, otherwise the right one.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
