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

/**
 * Binding for the tour list layout. root and allToursRoot are the same LinearLayout.
 */
public final class AllToursBinding2 {
  public final LinearLayout root;

  public final ConstraintLayout allToursInteractionHeaderGroup;

  public final RecyclerView allToursList;

  public final LinearLayout allToursRoot;

  public final ImageButton allToursSortButton;

  public final TextView allToursTitle;

  public final ComposeView composeViewFilterAndTags;

  public final TextView tourFilterButton;

  /**
   * Arguments are positional. Swapping the two LinearLayout or the two TextView arguments compiles
   * but misassigns fields. The order matches the call at the end of bind.
   */
  public AllToursBinding2(LinearLayout root,
      ConstraintLayout allToursInteractionHeaderGroup,
      RecyclerView allToursList, LinearLayout allToursRoot,
      ImageButton allToursSortButton, TextView allToursTitle,
      ComposeView composeViewFilterAndTags, TextView tourFilterButton) {
    this.root = root;
    this.allToursInteractionHeaderGroup = allToursInteractionHeaderGroup;
    this.allToursList = allToursList;
    this.allToursRoot = allToursRoot;
    this.allToursSortButton = allToursSortButton;
    this.allToursTitle = allToursTitle;
    this.composeViewFilterAndTags = composeViewFilterAndTags;
    this.tourFilterButton = tourFilterButton;
  }

  /**
   * Resolves each child in order and throws a NullPointerException naming the first missing id.
   * Later ids are not checked after a failure.
   */
  public static AllToursBinding2 bind(View rootView) {
    int id = R.id.all_tours_interaction_header_group;
    ConstraintLayout allToursInteractionHeaderGroup = ViewBindings.findChildViewById(rootView, R.id.all_tours_interaction_header_group);
    if (allToursInteractionHeaderGroup == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.all_tours_list;
    RecyclerView allToursList = ViewBindings.findChildViewById(rootView, R.id.all_tours_list);
    if (allToursList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast after the header group and list are found. A non-LinearLayout root is
    // reported only if those two are present, and before the remaining lookups run.
    LinearLayout allToursRoot = (LinearLayout) rootView;
    id = R.id.all_tours_sort_button;
    ImageButton allToursSortButton = ViewBindings.findChildViewById(rootView, R.id.all_tours_sort_button);
    if (allToursSortButton == null) {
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
    TextView tourFilterButton = ViewBindings.findChildViewById(rootView, R.id.tour_filter_button);
    if (tourFilterButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // allToursRoot is passed both as root and as its own field.
    return new AllToursBinding2(allToursRoot, allToursInteractionHeaderGroup, allToursList, allToursRoot, allToursSortButton, allToursTitle, composeViewFilterAndTags, tourFilterButton);
  }
}
