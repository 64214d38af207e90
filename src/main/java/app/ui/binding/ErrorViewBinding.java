/*
 * Resolves the three required children of an error layout by id and wraps them together with the
 * root, which must be a FrameLayout. Lookups run in the order text, no-connection container,
 * network-error container, and the first missing one throws a NullPointerException that names its
 * resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class ErrorViewBinding {
  public final FrameLayout root;

  public final TextView errorViewText;

  public final LinearLayout mainErrorNoConnection;

  public final LinearLayout networkError;

  public ErrorViewBinding(FrameLayout root, TextView errorViewText,
      LinearLayout mainErrorNoConnection, LinearLayout networkError) {
    this.root = root;
    this.errorViewText = errorViewText;
    this.mainErrorNoConnection = mainErrorNoConnection;
    this.networkError = networkError;
  }

  public static ErrorViewBinding bind(View rootView) {
    int id = R.id.error_view_text;
    // ViewBindings.findChildViewById searches only below the root and returns null when the root
    // is not a ViewGroup, so a wrong kind of root shows up here as a missing error_view_text.
    TextView errorViewText = ViewBindings.findChildViewById(rootView, R.id.error_view_text);
    if (errorViewText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.main_error_no_connection;
    LinearLayout mainErrorNoConnection = ViewBindings.findChildViewById(rootView, R.id.main_error_no_connection);
    if (mainErrorNoConnection == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.main_network_error;
    LinearLayout networkError = ViewBindings.findChildViewById(rootView, R.id.main_network_error);
    if (networkError == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The FrameLayout cast comes last, after all three children were found, so a root of another
    // ViewGroup type fails with ClassCastException only at this point.
    return new ErrorViewBinding((FrameLayout) rootView, errorViewText, mainErrorNoConnection, networkError);
  }
}
