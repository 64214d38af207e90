/*
 * Wraps the restore section, which the settings binding builds from its optional backup slot, and
 * gives typed access to its restore button. There is no inflate method. bind takes an already
 * inflated view, finds the button by ID restore, throws NullPointerException naming that ID if it
 * is missing, and casts the root to LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

public final class RestoreBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final Button restoreButton;

    public RestoreBinding(
            @NonNull LinearLayout root,
            @NonNull Button restoreButton
    ) {
        this.root = root;
        this.restoreButton = restoreButton;
    }

    @NonNull
    public static RestoreBinding bind(@NonNull View rootView) {
        int idRestoreButton = R.id.restore;
        Button restoreButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idRestoreButton
        );
        if (restoreButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idRestoreButton))
        );

        return new RestoreBinding(
                (LinearLayout) rootView,
                restoreButton
        );
    }

}
