/*
 * Collects the views of a LinearLayout-rooted layout into one object built by bind: two profile
 * views, a cockpit view, a scroll view, a tooltip container, a divider, a TextView and two
 * included sections that get their own bindings. The lookups run in a fixed order, and the first
 * absent id ends the labeled block and is turned into a resource name for the
 * NullPointerException. The root is cast partway through the sequence and stored in both root and
 * container.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import ch.admin.swisstopo.R;
import ch.admin.swisstopo.begleiter.BegleiterCockpitView;
import ch.admin.swisstopo.views.TourProfileTooltipView;
import ch.admin.swisstopo.views.TourProfileView;
import androidx.viewbinding.ViewBindings;

public final class TourDetailBinding {
  /**
   * This is the same object as root, because bind passes the cast view for both parameters;
   * changes made through either field affect one layout.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final BegleiterCockpitView begleiterCockpit;

  @NonNull
  public final View downloadDivider;

  @NonNull
  public final NestedScrollView favoritesNestedScrollView;

  @NonNull
  public final FrameLayout routeDetailTooltipContainer;

  @NonNull
  public final TourTagsBinding sectionTourDetailTags;

  @NonNull
  public final TourDetailBinding3 sectionTourDetailsVelocity;

  @NonNull
  public final TextView tourDetailDrawingInstructions;

  @NonNull
  public final TourProfileTooltipView tourProfileTooltipView;

  @NonNull
  public final TourProfileView tourProfileView;

  /**
   * Parameter order differs from field order: the root comes first, while container sits between
   * tourDetailDrawingInstructions and tourProfileTooltipView. Positional callers must follow this
   * signature.
   */
  public TourDetailBinding(@NonNull LinearLayout rootView,
      @NonNull BegleiterCockpitView begleiterCockpit, @NonNull View downloadDivider,
      @NonNull NestedScrollView favoritesNestedScrollView,
      @NonNull FrameLayout routeDetailTooltipContainer,
      @NonNull TourTagsBinding sectionTourDetailTags,
      @NonNull TourDetailBinding3 sectionTourDetailsVelocity,
      @NonNull TextView tourDetailDrawingInstructions, @NonNull LinearLayout container,
      @NonNull TourProfileTooltipView tourProfileTooltipView,
      @NonNull TourProfileView tourProfileView) {
    this.root = rootView;
    this.begleiterCockpit = begleiterCockpit;
    this.downloadDivider = downloadDivider;
    this.favoritesNestedScrollView = favoritesNestedScrollView;
    this.routeDetailTooltipContainer = routeDetailTooltipContainer;
    this.sectionTourDetailTags = sectionTourDetailTags;
    this.sectionTourDetailsVelocity = sectionTourDetailsVelocity;
    this.tourDetailDrawingInstructions = tourDetailDrawingInstructions;
    this.container = container;
    this.tourProfileTooltipView = tourProfileTooltipView;
    this.tourProfileView = tourProfileView;
  }

  @NonNull
  public static TourDetailBinding bind(@NonNull View view) {
    // Tracks the id under lookup; each break leaves it on the first view that was not found.
    int id;
    missingId: {
      id = R.id.begleiter_cockpit;
      BegleiterCockpitView begleiterCockpit = ViewBindings.findChildViewById(view, R.id.begleiter_cockpit);
      if (begleiterCockpit == null) {
        break missingId;
      }

      id = R.id.download_divider;
      View downloadDivider = ViewBindings.findChildViewById(view, R.id.download_divider);
      if (downloadDivider == null) {
        break missingId;
      }

      id = R.id.favorites_nested_scroll_view;
      NestedScrollView favoritesNestedScrollView = ViewBindings.findChildViewById(view, R.id.favorites_nested_scroll_view);
      if (favoritesNestedScrollView == null) {
        break missingId;
      }

      id = R.id.route_detail_tooltip_container;
      FrameLayout routeDetailTooltipContainer = ViewBindings.findChildViewById(view, R.id.route_detail_tooltip_container);
      if (routeDetailTooltipContainer == null) {
        break missingId;
      }

      id = R.id.section_tour_detail_tags;
      View sectionTourDetailTags = ViewBindings.findChildViewById(view, R.id.section_tour_detail_tags);
      if (sectionTourDetailTags == null) {
        break missingId;
      }
      // The section's binding is built right after its view is found, so a failure inside
      // TourTagsBinding.bind comes out as that class's own missing-id error before any later id
      // here is checked.
      TourTagsBinding binding_sectionTourDetailTags = TourTagsBinding.bind(sectionTourDetailTags);

      id = R.id.section_tour_details_velocity;
      View sectionTourDetailsVelocity = ViewBindings.findChildViewById(view, R.id.section_tour_details_velocity);
      if (sectionTourDetailsVelocity == null) {
        break missingId;
      }
      // Same pattern for the velocity section: the found view is handed to TourDetailBinding3.bind
      // before the next lookup.
      TourDetailBinding3 binding_sectionTourDetailsVelocity = TourDetailBinding3.bind(sectionTourDetailsVelocity);

      id = R.id.tour_detail_drawing_instructions;
      TextView tourDetailDrawingInstructions = ViewBindings.findChildViewById(view, R.id.tour_detail_drawing_instructions);
      if (tourDetailDrawingInstructions == null) {
        break missingId;
      }

      // This cast sits between lookups. If the root is not a LinearLayout, ClassCastException is
      // thrown even when tour_profile_tooltip_view or tour_profile_view is also missing, so that
      // error comes first.
      LinearLayout container = (LinearLayout) view;

      id = R.id.tour_profile_tooltip_view;
      TourProfileTooltipView tourProfileTooltipView = ViewBindings.findChildViewById(view, R.id.tour_profile_tooltip_view);
      if (tourProfileTooltipView == null) {
        break missingId;
      }

      id = R.id.tour_profile_view;
      TourProfileView tourProfileView = ViewBindings.findChildViewById(view, R.id.tour_profile_view);
      if (tourProfileView == null) {
        break missingId;
      }

      // container is passed twice, as rootView and as container, which is why both fields point to
      // the same view.
      return new TourDetailBinding(container, begleiterCockpit, downloadDivider,
          favoritesNestedScrollView, routeDetailTooltipContainer, binding_sectionTourDetailTags,
          binding_sectionTourDetailsVelocity, tourDetailDrawingInstructions, container,
          tourProfileTooltipView, tourProfileView);
    }
    // Example: without tour_profile_view, the break leaves id at R.id.tour_profile_view, and the
    // message ends with that resource's full name.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
