/*
 * Binds an already inflated attachment preview layout: bind finds an ImageView and an ImageButton
 * under the given ConstraintLayout root and returns them together. If one cannot be found, it
 * throws with the resource name of the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class AttachmentPreviewBinding {
    @NonNull
    public final ConstraintLayout root;
    /**
     * Looked up by R.id.attachment_preview.
     */
    @NonNull
    public final ImageView preview;
    /**
     * Looked up by R.id.attachment_remove.
     */
    @NonNull
    public final ImageButton remove;

    public AttachmentPreviewBinding(
            @NonNull ConstraintLayout root,
            @NonNull ImageView preview,
            @NonNull ImageButton remove
    ) {
        this.root = root;
        this.preview = preview;
        this.remove = remove;
    }

    @NonNull
    public static AttachmentPreviewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.attachment_preview;
            ImageView preview = ViewBindings.findChildViewById(rootView, id);
            if (preview == null) {
                break missingId;
            }

            id = R.id.attachment_remove;
            ImageButton remove = ViewBindings.findChildViewById(rootView, id);
            if (remove == null) {
                break missingId;
            }

            // The root cast runs only after both lookups succeed, so a missing child is reported
            // before a wrong root type.
            return new AttachmentPreviewBinding((ConstraintLayout) rootView, preview, remove);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
