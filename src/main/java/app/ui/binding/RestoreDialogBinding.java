/*
 * Ties a two-button restore dialog, restor_ok then restore_cancle, to a LinearLayout root; bind
 * checks the OK button first and throws naming whichever of the two is absent first.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class RestoreDialogBinding {
    public final LinearLayout rootView;

    public final Button okButton;

    public final Button cancelButton;

    public RestoreDialogBinding(LinearLayout rootView, Button okButton, Button cancelButton) {
        this.rootView = rootView;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
    }

    public static RestoreDialogBinding bind(View view) {
        int id;
        // If restor_ok is missing, id keeps this value and the cancel button is never searched.
        id = R.id.restor_ok;
        Button okButton = ViewBindings.findChildViewById(view, R.id.restor_ok);
        if (okButton != null) {
            id = R.id.restore_cancle;
            Button cancelButton = ViewBindings.findChildViewById(view, R.id.restore_cancle);
            if (cancelButton != null) {
                // Both buttons exist at this point; a root that is not a LinearLayout fails here
                // with ClassCastException.
                return new RestoreDialogBinding((LinearLayout) view, okButton, cancelButton);
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
