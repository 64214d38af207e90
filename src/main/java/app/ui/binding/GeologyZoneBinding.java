/*
 * Binds a geology zone layout with a LinearLayout root to its divider, title and text views. bind
 * casts the root before any lookup, then finds three children by id and throws with the resource
 * name of the first one missing. getRoot returns the stored root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

public final class GeologyZoneBinding {

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final View geologyZoneDivider;

  @NonNull
  public final TextView geologyZoneText;

  @NonNull
  public final TextView geologyZoneTitle;

  public GeologyZoneBinding(@NonNull LinearLayout root, @NonNull LinearLayout container, @NonNull View geologyZoneDivider,
      @NonNull TextView geologyZoneText, @NonNull TextView geologyZoneTitle) {
    this.root = root;
    this.container = container;
    this.geologyZoneDivider = geologyZoneDivider;
    this.geologyZoneText = geologyZoneText;
    this.geologyZoneTitle = geologyZoneTitle;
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
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // before any missing id is checked. container and root end up as the same object.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.geology_zone_divider;
      // This lookup is not cast, so a view of any type with this id is accepted as the divider.
      View geologyZoneDivider = ViewBindings.findChildViewById(rootView, id);
      if (geologyZoneDivider == null) {
        break missingId;
      }

      id = R.id.geology_zone_text;
      TextView geologyZoneText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (geologyZoneText == null) {
        break missingId;
      }

      id = R.id.geology_zone_title;
      TextView geologyZoneTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (geologyZoneTitle == null) {
        break missingId;
      }

      return new GeologyZoneBinding((LinearLayout) rootView, container, geologyZoneDivider, geologyZoneText, geologyZoneTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
