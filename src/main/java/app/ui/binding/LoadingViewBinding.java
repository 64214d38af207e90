/*
 * Binds the loading layout: a LinearLayout root holding a progress bar and a label. inflate builds
 * the view against parent, adds it only when asked, and passes it to bind. bind looks up both
 * children and throws naming whichever id is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

public final class LoadingViewBinding {

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView label;

  public LoadingViewBinding(@NonNull LinearLayout root, @NonNull ProgressBar progressBar,
      @NonNull TextView label) {
    this.root = root;
    this.progressBar = progressBar;
    this.label = label;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null, in which case the view gets no layout parameters from a parent.
    // attachToParent must then be false, because addView would be called on parent.
    View root = inflater.inflate(R.layout.item_loading_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    missingId: {
      id = R.id.loading_view;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.loading_view_label;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // This is reached only after both lookups succeed. The root must be a LinearLayout or this
      // cast throws.
      return new LoadingViewBinding((LinearLayout) rootView, progressBar, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
