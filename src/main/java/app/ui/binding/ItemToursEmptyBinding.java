/*
 * Wraps a layout whose whole tree is a single TextView, which is both the root and the only bound
 * view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

public final class ItemToursEmptyBinding {
  @NonNull
  public final TextView rootView;

  public ItemToursEmptyBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemToursEmptyBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so a null view is rejected here with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemToursEmptyBinding((TextView) rootView);
  }

  @NonNull
  public static ItemToursEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the inflater return the new TextView rather than the parent;
    // attaching, when requested, is done by hand on the next lines.
    View root = inflater.inflate(R.layout.item_tours_empty, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
    return bind(root);
  }
}
