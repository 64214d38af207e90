/*
 * Ties a loading section's FrameLayout root to its socialshare_loading_error FrameLayout; bind
 * makes the one lookup and throws naming that id if it is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class SocialShareLoadingBinding {
    public final FrameLayout rootView;

    public final FrameLayout loadingErrorLayout;

    public SocialShareLoadingBinding(FrameLayout rootView, FrameLayout loadingErrorLayout) {
        this.rootView = rootView;
        this.loadingErrorLayout = loadingErrorLayout;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static SocialShareLoadingBinding bind(View view) {
        // The lookup precedes the root cast, so a missing child is reported even when the root is
        // not a FrameLayout; with the child present, another root type throws ClassCastException
        // at the return.
        FrameLayout loadingErrorLayout = ViewBindings.findChildViewById(view, R.id.socialshare_loading_error);
        if (loadingErrorLayout == null) {
            String missingId = view.getResources().getResourceName(R.id.socialshare_loading_error);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new SocialShareLoadingBinding((FrameLayout) view, loadingErrorLayout);
    }
}
