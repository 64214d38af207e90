/*
 * Binds a layout with the same shape as the sdcard error one: a LinearLayout root, a TextView
 * under errorText and a Button under sdcard_finished_ok. Lookups check the text first and then the
 * button; the first missing one throws a NullPointerException that names its resource, and the
 * root cast happens only after both succeed.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class SdcardFinishedBinding {
  public final LinearLayout root;

  /**
   * Bound from R.id.errorText, the same id that the sdcard error binding uses; the field name
   * follows that id.
   */
  public final TextView errorText;

  public final Button closeButton;

  public SdcardFinishedBinding(LinearLayout root, TextView errorText,
      Button closeButton) {
    this.root = root;
    this.errorText = errorText;
    this.closeButton = closeButton;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static SdcardFinishedBinding bind(View rootView) {
    int id = R.id.errorText;
    TextView errorText = ViewBindings.findChildViewById(rootView, R.id.errorText);
    if (errorText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.sdcard_finished_ok;
    Button closeButton = ViewBindings.findChildViewById(rootView, R.id.sdcard_finished_ok);
    if (closeButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new SdcardFinishedBinding((LinearLayout) rootView, errorText, closeButton);
  }
}
