/*
 * Binds an error dialog layout: a LinearLayout root holding a required TextView under errorText
 * and a required Button under sdcard_error_ok. bind checks the text first and then the button, and
 * it throws a NullPointerException naming the first missing id before it casts the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class SdcardErrorBinding {
  public final LinearLayout root;

  public final TextView errorText;

  public final Button closeButton;

  public SdcardErrorBinding(LinearLayout root, TextView errorText,
      Button closeButton) {
    this.root = root;
    this.errorText = errorText;
    this.closeButton = closeButton;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static SdcardErrorBinding bind(View rootView) {
    int id = R.id.errorText;
    // The id errorText is camel-case, unlike sdcard_error_ok, and the sdcard finished binding uses
    // the same constant.
    TextView errorText = ViewBindings.findChildViewById(rootView, R.id.errorText);
    if (errorText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.sdcard_error_ok;
    Button closeButton = ViewBindings.findChildViewById(rootView, R.id.sdcard_error_ok);
    if (closeButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new SdcardErrorBinding((LinearLayout) rootView, errorText, closeButton);
  }
}
