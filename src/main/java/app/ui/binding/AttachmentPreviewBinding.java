package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

/**
 * Binding for an attachment preview: an image plus a remove button under a ConstraintLayout root.
 */
public final class AttachmentPreviewBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ImageView attachmentPreview;
    @NonNull
    public final ImageButton attachmentRemove;

    public AttachmentPreviewBinding(
            @NonNull ConstraintLayout root,
            @NonNull ImageView attachmentPreview,
            @NonNull ImageButton attachmentRemove
    ) {
        this.root = root;
        this.attachmentPreview = attachmentPreview;
        this.attachmentRemove = attachmentRemove;
    }

    /**
     * Fails with NullPointerException naming the missing ID, checking the preview before the
     * remove button. rootView must be a ConstraintLayout, or the cast at the end throws
     * ClassCastException.
     */
    @NonNull
    public static AttachmentPreviewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.attachment_preview;
            ImageView attachmentPreview = ViewBindings.findChildViewById(rootView, id);
            if (attachmentPreview == null) {
                break missingId;
            }

            id = R.id.attachment_remove;
            ImageButton attachmentRemove = ViewBindings.findChildViewById(rootView, id);
            if (attachmentRemove == null) {
                break missingId;
            }

            return new AttachmentPreviewBinding((ConstraintLayout) rootView, attachmentPreview, attachmentRemove);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
