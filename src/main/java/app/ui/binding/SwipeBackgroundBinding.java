/*
 * Wraps a FrameLayout used as a swipe background; with no child lookups, bind only checks for null
 * and casts.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

public final class SwipeBackgroundBinding {
    public final FrameLayout rootView;

    public SwipeBackgroundBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static SwipeBackgroundBinding bind(View view) {
        // A null view is rejected with the message rootView; a non-null view that is not a
        // FrameLayout throws ClassCastException on the next line.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        return new SwipeBackgroundBinding((FrameLayout) view);
    }
}
