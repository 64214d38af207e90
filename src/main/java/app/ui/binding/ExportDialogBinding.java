/*
 * Ties an export dialog's title and its cancel, export and share actions, all text views, to a
 * LinearLayout root. bind searches the root for each id in turn, throws naming the first one not
 * found, and casts the root only once all four lookups have succeeded.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class ExportDialogBinding {
    public final LinearLayout rootView;

    public final TextView cancelAction;

    public final TextView exportAction;

    public final TextView shareAction;

    public final TextView title;

    public ExportDialogBinding(LinearLayout rootView, TextView cancelAction, TextView exportAction,
            TextView shareAction, TextView title) {
        this.rootView = rootView;
        this.cancelAction = cancelAction;
        this.exportAction = exportAction;
        this.shareAction = shareAction;
        this.title = title;
    }

    public static ExportDialogBinding bind(View view) {
        // Holds the id being looked up so the failure branch can name it; a layout lacking
        // action_share leaves id at R.id.action_share, and title is never searched.
        int id;
        id = R.id.action_cancel;
        TextView cancelAction = ViewBindings.findChildViewById(view, R.id.action_cancel);
        if (cancelAction != null) {
            id = R.id.action_export;
            TextView exportAction = ViewBindings.findChildViewById(view, R.id.action_export);
            if (exportAction != null) {
                id = R.id.action_share;
                TextView shareAction = ViewBindings.findChildViewById(view, R.id.action_share);
                if (shareAction != null) {
                    id = R.id.title;
                    TextView title = ViewBindings.findChildViewById(view, R.id.title);
                    if (title != null) {
                        // The root cast is the last step, so a root of another type that has all
                        // four children throws ClassCastException rather than the missing-view
                        // error.
                        return new ExportDialogBinding((LinearLayout) view, cancelAction, exportAction,
                                shareAction, title);
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
