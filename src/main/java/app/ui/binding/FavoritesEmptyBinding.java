/*
 * Binds the empty-favorites layout, whose root must be a LinearLayout, to typed fields for its
 * title, two icons and the instructions group. inflate creates the layout against the given
 * parent, optionally adds it, and then calls bind. bind looks up four children by id and throws
 * naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

public final class FavoritesEmptyBinding {

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout itemFavoritesEmptyInstructionsGroup;

  @NonNull
  public final ImageView longpressIcon;

  public FavoritesEmptyBinding(@NonNull LinearLayout root, @NonNull TextView title,
      @NonNull ImageView icon, @NonNull ConstraintLayout itemFavoritesEmptyInstructionsGroup,
      @NonNull ImageView longpressIcon) {
    this.root = root;
    this.title = title;
    this.icon = icon;
    this.itemFavoritesEmptyInstructionsGroup = itemFavoritesEmptyInstructionsGroup;
    this.longpressIcon = longpressIcon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FavoritesEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout parameters suited to
    // parent without adding the view. Adding is left to the flag below, so the root is added at
    // most once.
    View root = inflater.inflate(R.layout.item_favorites_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesEmptyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    missingId: {
      id = R.id.item_favorites_empty_add_instructions_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.item_favorites_empty_favorite_icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_favorites_empty_instructions_group;
      ConstraintLayout itemFavoritesEmptyInstructionsGroup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemFavoritesEmptyInstructionsGroup == null) {
        break missingId;
      }

      id = R.id.item_favorites_empty_longpress_icon;
      ImageView longpressIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (longpressIcon == null) {
        break missingId;
      }

      // The root is cast only after all lookups, so a root that is not a LinearLayout fails with
      // ClassCastException only once every child has been found.
      return new FavoritesEmptyBinding((LinearLayout) rootView, title, icon, itemFavoritesEmptyInstructionsGroup,
          longpressIcon);
    }
    // id still holds the lookup that came back null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
