/*
 * Wraps the included error section's views so the share screen can reach its retry button; bind
 * finds the button under the given view and keeps both.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

/**
 * View binding for the error section included as {@code socialshare_error} in fragment_share.
 */
public final class SocialShareErrorBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final Button retryButton;

    public SocialShareErrorBinding(@NonNull LinearLayout rootView, @NonNull Button retryButton) {
        this.rootView = rootView;
        this.retryButton = retryButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SocialShareErrorBinding bind(@NonNull View view) {
        // A missing retry button throws with the id's resource name; the given view itself is then
        // cast to LinearLayout, so it must be the section's root.
        Button retryButton = ViewBindings.findChildViewById(view, R.id.socialshare_error_retry_button);
        if (retryButton == null) {
            String missingId = view.getResources().getResourceName(R.id.socialshare_error_retry_button);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new SocialShareErrorBinding((LinearLayout) view, retryButton);
    }
}
