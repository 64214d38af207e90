/*
 * Turns an inflated view tree with a LinearLayout root into typed references to a title TextView
 * and a RecyclerView. bind looks up the two children in a fixed order and throws a
 * NullPointerException naming the first id it cannot find; otherwise the root fills the remaining
 * two fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

/**
 * sortingRoot and contentLayout are the same object, because bind passes the root view for both.
 */
public final class AllToursBinding {
  @NonNull
  public final LinearLayout sortingRoot;

  @NonNull
  public final TextView allToursTitle;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView sortingRecyclerView;

  public AllToursBinding(@NonNull LinearLayout sortingRoot, @NonNull TextView allToursTitle,
      @NonNull RecyclerView sortingRecyclerView, @NonNull LinearLayout contentLayout) {
    this.sortingRoot = sortingRoot;
    this.allToursTitle = allToursTitle;
    this.contentLayout = contentLayout;
    this.sortingRecyclerView = sortingRecyclerView;
  }

  @NonNull
  public static AllToursBinding bind(@NonNull View view) {
    // Holds the id currently being searched for; a break leaves it on the missing view's id so the
    // message below can name it.
    int id;
    missingId: {
      id = R.id.all_tours_title;
      TextView allToursTitle = ViewBindings.findChildViewById(view, R.id.all_tours_title);
      if (allToursTitle == null) {
        break missingId;
      }

      id = R.id.sorting_recycler_view;
      RecyclerView sortingRecyclerView = ViewBindings.findChildViewById(view, R.id.sorting_recycler_view);
      if (sortingRecyclerView == null) {
        break missingId;
      }

      // The cast runs only after both lookups succeed, so a root that is not a LinearLayout raises
      // ClassCastException only when both children exist.
      LinearLayout contentLayout = (LinearLayout) view;

      return new AllToursBinding(contentLayout, allToursTitle, sortingRecyclerView, contentLayout);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
