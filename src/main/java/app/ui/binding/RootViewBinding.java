/*
 * Wraps a view that must be a LinearLayout and has no children to look up. bind rejects null with
 * the message "rootView"; otherwise it casts, which throws for any other view type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class RootViewBinding {

  @NonNull
  public final LinearLayout root;

  public RootViewBinding(@NonNull LinearLayout root) {
    this.root = root;
  }

  @NonNull
  public static RootViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RootViewBinding((LinearLayout) rootView);
  }
}
