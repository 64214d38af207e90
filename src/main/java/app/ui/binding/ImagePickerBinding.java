/*
 * Ties a picker dialog's four text actions, cancel, camera, camera roll and reset map, to a
 * LinearLayout root. bind resolves them in that fixed order, so when several are absent the error
 * names the earliest in the sequence; the constructor accepts its arguments unchecked.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class ImagePickerBinding {
    public final LinearLayout rootView;

    public final TextView cancelAction;

    public final TextView pickCameraAction;

    public final TextView pickCameraRollAction;

    public final TextView resetMapAction;

    public ImagePickerBinding(LinearLayout rootView, TextView cancelAction, TextView pickCameraAction,
            TextView pickCameraRollAction, TextView resetMapAction) {
        this.rootView = rootView;
        this.cancelAction = cancelAction;
        this.pickCameraAction = pickCameraAction;
        this.pickCameraRollAction = pickCameraRollAction;
        this.resetMapAction = resetMapAction;
    }

    public static ImagePickerBinding bind(View view) {
        int id;
        id = R.id.action_cancel;
        // action_cancel is searched only under the view given to bind, so the same id used in
        // another layout does not interfere.
        TextView cancelAction = ViewBindings.findChildViewById(view, R.id.action_cancel);
        if (cancelAction != null) {
            id = R.id.action_pick_camera;
            TextView pickCameraAction = ViewBindings.findChildViewById(view, R.id.action_pick_camera);
            if (pickCameraAction != null) {
                id = R.id.action_pick_camera_roll;
                TextView pickCameraRollAction = ViewBindings.findChildViewById(view, R.id.action_pick_camera_roll);
                if (pickCameraRollAction != null) {
                    id = R.id.action_reset_map;
                    TextView resetMapAction = ViewBindings.findChildViewById(view, R.id.action_reset_map);
                    if (resetMapAction != null) {
                        // Only reached when all four children are non-null; the root is cast to
                        // LinearLayout here and throws ClassCastException for any other root type.
                        return new ImagePickerBinding((LinearLayout) view, cancelAction, pickCameraAction,
                                pickCameraRollAction, resetMapAction);
                    }
                }
            }
        }
        // id still names the failed lookup, e.g. R.id.action_pick_camera_roll when only that view
        // is absent, and the message reports it by resource name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
