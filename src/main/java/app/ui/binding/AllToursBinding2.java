/*
 * Holds typed references to the views of an all-tours layout, which the static bind method
 * resolves once from an already inflated root. bind looks up six required children by resource id
 * in a fixed order, throws on the first one that is missing, and uses the root itself as a
 * LinearLayout. The object only carries references and creates or attaches nothing, so the caller
 * owns the view tree and must inflate it before calling bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class AllToursBinding2 {
  /**
   * Same LinearLayout as allToursRoot, because bind passes the cast root view for both slots.
   */
  public final LinearLayout root;

  public final ConstraintLayout allToursInteractionHeaderGroup;

  public final RecyclerView allToursList;

  public final LinearLayout allToursRoot;

  public final ImageButton sortButton;

  public final TextView allToursTitle;

  public final ComposeView composeViewFilterAndTags;

  public final TextView filterButton;

  /**
   * Arguments are stored as given with no checks; only the bind path guarantees that each one is
   * non-null.
   */
  public AllToursBinding2(LinearLayout root,
      ConstraintLayout allToursInteractionHeaderGroup,
      RecyclerView allToursList, LinearLayout allToursRoot,
      ImageButton sortButton, TextView allToursTitle,
      ComposeView composeViewFilterAndTags, TextView filterButton) {
    this.root = root;
    this.allToursInteractionHeaderGroup = allToursInteractionHeaderGroup;
    this.allToursList = allToursList;
    this.allToursRoot = allToursRoot;
    this.sortButton = sortButton;
    this.allToursTitle = allToursTitle;
    this.composeViewFilterAndTags = composeViewFilterAndTags;
    this.filterButton = filterButton;
  }

  public static AllToursBinding2 bind(View rootView) {
    // id tracks the resource currently being looked up only so the failure branch can name it; the
    // lookup itself uses the R.id constant directly.
    int id = R.id.all_tours_interaction_header_group;
    ConstraintLayout allToursInteractionHeaderGroup = ViewBindings.findChildViewById(rootView, R.id.all_tours_interaction_header_group);
    if (allToursInteractionHeaderGroup == null) {
      // getResourceName turns the numeric id into its package:type/entry form, so a layout without
      // the header group fails with a message ending in id/all_tours_interaction_header_group
      // rather than a bare number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.all_tours_list;
    RecyclerView allToursList = ViewBindings.findChildViewById(rootView, R.id.all_tours_list);
    if (allToursList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast sits between lookups, so a root that is not a LinearLayout still reports a missing
    // header group or list first and only then fails here with ClassCastException.
    LinearLayout allToursRoot = (LinearLayout) rootView;
    id = R.id.all_tours_sort_button;
    ImageButton sortButton = ViewBindings.findChildViewById(rootView, R.id.all_tours_sort_button);
    if (sortButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.all_tours_title;
    TextView allToursTitle = ViewBindings.findChildViewById(rootView, R.id.all_tours_title);
    if (allToursTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.compose_view_filter_and_tags;
    ComposeView composeViewFilterAndTags = ViewBindings.findChildViewById(rootView, R.id.compose_view_filter_and_tags);
    if (composeViewFilterAndTags == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.tour_filter_button;
    TextView filterButton = ViewBindings.findChildViewById(rootView, R.id.tour_filter_button);
    if (filterButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // allToursRoot fills both the root and allToursRoot parameters, so the two fields always hold
    // the same view.
    return new AllToursBinding2(allToursRoot, allToursInteractionHeaderGroup, allToursList, allToursRoot, sortButton, allToursTitle, composeViewFilterAndTags, filterButton);
  }
}
