/*
 * Binds an already created favorites list layout, whose root is a LinearLayout, to typed fields.
 * These are a title, an active-filter count, two RecyclerViews, a header group and a
 * NestedScrollView. There is only bind, so the caller must inflate the layout itself. bind looks
 * up six children in a fixed order and throws naming the first id not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

public final class FavoritesListBinding {

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView activeFiltersCount;

  @NonNull
  public final RecyclerView chipsRecyclerView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView favoritesList;

  @NonNull
  public final LinearLayout interactionHeaderGroup;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextView title;

  /**
   * The parameter order differs from the field order: title is second here but last among the
   * fields. Arguments must follow this parameter list, not the field declarations.
   */
  public FavoritesListBinding(@NonNull LinearLayout root, @NonNull TextView title,
      @NonNull TextView activeFiltersCount, @NonNull RecyclerView chipsRecyclerView,
      @NonNull LinearLayout interactionHeaderGroup, @NonNull RecyclerView favoritesList,
      @NonNull NestedScrollView nestedScrollView, @NonNull LinearLayout container) {
    this.root = root;
    this.activeFiltersCount = activeFiltersCount;
    this.chipsRecyclerView = chipsRecyclerView;
    this.container = container;
    this.favoritesList = favoritesList;
    this.interactionHeaderGroup = interactionHeaderGroup;
    this.nestedScrollView = nestedScrollView;
    this.title = title;
  }

  @NonNull
  public static FavoritesListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    missingId: {
      id = R.id.favorite_list_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.favorites_active_filters_count;
      TextView activeFiltersCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (activeFiltersCount == null) {
        break missingId;
      }

      id = R.id.favorites_chips_recycler_view;
      RecyclerView chipsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (chipsRecyclerView == null) {
        break missingId;
      }

      id = R.id.favorites_interaction_header_group;
      LinearLayout interactionHeaderGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (interactionHeaderGroup == null) {
        break missingId;
      }

      id = R.id.favorites_list;
      RecyclerView favoritesList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (favoritesList == null) {
        break missingId;
      }

      id = R.id.favorites_nested_scroll_view;
      NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      // container is the root view itself, so root and container are the same object. Nothing is
      // looked up for it, so it can never trigger the missing-id error. A root of another type
      // fails with ClassCastException here, after the six lookups.
      LinearLayout container = (LinearLayout) rootView;

      // The root cast here repeats the one already made for container, so it can no longer fail.
      return new FavoritesListBinding((LinearLayout) rootView, title, activeFiltersCount,
          chipsRecyclerView, interactionHeaderGroup, favoritesList, nestedScrollView, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
