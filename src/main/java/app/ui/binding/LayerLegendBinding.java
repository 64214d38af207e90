/*
 * Holds typed references to the views of a layer legend panel: an error group with message and
 * retry button, a fragment container, a text title and a Compose view. bind casts the root to
 * LinearLayout and then looks up the six children in order. It builds the binding only if all are
 * found, and otherwise throws a NullPointerException with the first missing id's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.FragmentContainerView;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

public final class LayerLegendBinding {
    public final LinearLayout root;
    /**
     * bind sets this to the same LinearLayout as root, so the two fields refer to one view.
     */
    public final LinearLayout rootView;
    public final LinearLayout errorGroup;
    public final TextView errorMessage;
    public final Button retryButton;
    public final FragmentContainerView fragmentContainer;
    public final TextView title;
    public final ComposeView composeTitle;

    public LayerLegendBinding(LinearLayout root, LinearLayout rootView, LinearLayout errorGroup,
                              TextView errorMessage, Button retryButton,
                              FragmentContainerView fragmentContainer, TextView title,
                              ComposeView composeTitle) {
        this.root = root;
        this.rootView = rootView;
        this.errorGroup = errorGroup;
        this.errorMessage = errorMessage;
        this.retryButton = retryButton;
        this.fragmentContainer = fragmentContainer;
        this.title = title;
        this.composeTitle = composeTitle;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static LayerLegendBinding bind(View rootView) {
        int id;
        missingId: {
            // The cast comes first, so a root that is not a LinearLayout fails with a
            // ClassCastException before any lookup.
            LinearLayout rootWrapper = (LinearLayout) rootView;
            id = R.id.layer_legend_error_group;
            LinearLayout errorGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (errorGroup != null) {
                id = R.id.layer_legend_error_message;
                TextView errorMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (errorMessage != null) {
                    id = R.id.layer_legend_error_retry_button;
                    Button retryButton = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (retryButton != null) {
                        id = R.id.layer_legend_fragment_container;
                        FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
                        if (fragmentContainer != null) {
                            id = R.id.layer_legend_title;
                            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (title != null) {
                                // The Compose title is looked up by the mobility_poi_title id, not
                                // a layer_legend_* id, so the layout must contain a ComposeView
                                // with that id.
                                id = R.id.mobility_poi_title;
                                ComposeView composeTitle = (ComposeView) ViewBindings.findChildViewById(rootView, id);
                                if (composeTitle != null) {
                                    return new LayerLegendBinding(rootWrapper, rootWrapper, errorGroup,
                                            errorMessage, retryButton, fragmentContainer, title, composeTitle);
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when one of the six lookups returned null, and id then holds that
            // lookup's id.
            break missingId;
        }
        // getResourceName maps the numeric id back to its name for the exception text.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
