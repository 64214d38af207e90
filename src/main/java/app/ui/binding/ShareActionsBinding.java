/*
 * Ties a share action row to its views: three MaterialButtons for instant share, save and share, a
 * title, and the LinearLayout root exposed twice, as rootView and container. bind finds the
 * buttons first, then the title, and fails on the first absent id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

import com.google.android.material.button.MaterialButton;

public final class ShareActionsBinding {
    public final LinearLayout rootView;

    public final MaterialButton instaShareButton;

    public final MaterialButton saveButton;

    public final MaterialButton shareButton;

    /**
     * Same object as rootView; bind sets both from the one root view.
     */
    public final LinearLayout container;

    public final TextView title;

    public ShareActionsBinding(LinearLayout rootView, MaterialButton instaShareButton,
            MaterialButton saveButton, MaterialButton shareButton, LinearLayout container,
            TextView title) {
        this.rootView = rootView;
        this.instaShareButton = instaShareButton;
        this.saveButton = saveButton;
        this.shareButton = shareButton;
        this.container = container;
        this.title = title;
    }

    public static ShareActionsBinding bind(View view) {
        int id;
        // Lookup order fixes which id the error reports; with both save_button and share_button
        // absent, only save_button is named.
        id = R.id.insta_share_button;
        MaterialButton instaShareButton = ViewBindings.findChildViewById(view, R.id.insta_share_button);
        if (instaShareButton != null) {
            id = R.id.save_button;
            MaterialButton saveButton = ViewBindings.findChildViewById(view, R.id.save_button);
            if (saveButton != null) {
                id = R.id.share_button;
                MaterialButton shareButton = ViewBindings.findChildViewById(view, R.id.share_button);
                if (shareButton != null) {
                    // The root cast sits between the share button and title lookups, so a
                    // non-LinearLayout root that has all three buttons throws ClassCastException
                    // before a missing title would be reported.
                    LinearLayout container = (LinearLayout) view;
                    id = R.id.title;
                    TextView title = ViewBindings.findChildViewById(view, R.id.title);
                    if (title != null) {
                        return new ShareActionsBinding((LinearLayout) view, instaShareButton, saveButton,
                                shareButton, container, title);
                    }
                }
            }
        }
        // Reached with id left at the failed lookup; if save_button is absent the message names
        // save_button and share_button is never searched.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
