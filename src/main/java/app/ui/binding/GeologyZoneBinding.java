package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binds a geology zone block. Its root and container are the same LinearLayout.
 */
public final class GeologyZoneBinding {

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  public GeologyZoneBinding(@NonNull LinearLayout root, @NonNull LinearLayout container, @NonNull View divider,
      @NonNull TextView text, @NonNull TextView title) {
    this.root = root;
    this.container = container;
    this.divider = divider;
    this.text = text;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static GeologyZoneBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    missingId: {
      // The root is cast first, so a wrong root type throws ClassCastException before any missing
      // child is reported.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.geology_zone_divider;
      // Kept as a plain View, so a view of any type satisfies this id.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.geology_zone_text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.geology_zone_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new GeologyZoneBinding((LinearLayout) rootView, container, divider, text, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
