/*
 * Binds the on-foot layout. Its tree holds a BegleiterCockpitView, a header with a destination
 * label, a direction button, a Compose error view, profile and profile-tooltip views, a progress
 * bar, several grouping layouts, a scroll view and a nested path-stats binding. Only bind is
 * offered, so the caller must already hold an inflated tree whose root is a FrameLayout. bind
 * resolves thirteen children in a fixed order and throws NullPointerException naming the first one
 * absent. The constructor runs only after every lookup passes, so no binding is ever half-filled.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;

import ch.admin.swisstopo.R;
import ch.admin.swisstopo.begleiter.BegleiterCockpitView;
import ch.admin.swisstopo.views.TourProfileTooltipView;
import ch.admin.swisstopo.views.TourProfileView;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the on-foot layout.
 */
public final class OnFootBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final BegleiterCockpitView begleiterCockpit;

  @NonNull
  public final TextView destinationLabel;

  @NonNull
  public final ImageButton directionButton;

  @NonNull
  public final ComposeView errorView;

  @NonNull
  public final LinearLayout header;

  /**
   * Nested binding produced by TourDetailBinding2.bind from the view found under
   * on_foot_path_stats, not that view itself.
   */
  @NonNull
  public final TourDetailBinding2 pathStats;

  @NonNull
  public final TourProfileTooltipView profileTooltipView;

  @NonNull
  public final TourProfileView profileView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout routingStatsGroup;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout statusGroup;

  @NonNull
  public final FrameLayout tooltipContainer;

  /**
   * Stores references only and does no checking of its own. Its non-null arguments rely on callers
   * honouring the annotations, as bind does.
   */
  public OnFootBinding(@NonNull FrameLayout rootView,
      @NonNull BegleiterCockpitView begleiterCockpit, @NonNull TextView destinationLabel,
      @NonNull ImageButton directionButton, @NonNull ComposeView errorView,
      @NonNull LinearLayout header, @NonNull TourDetailBinding2 pathStats,
      @NonNull TourProfileTooltipView profileTooltipView, @NonNull TourProfileView profileView,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout routingStatsGroup,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout statusGroup,
      @NonNull FrameLayout tooltipContainer) {
    this.rootView = rootView;
    this.begleiterCockpit = begleiterCockpit;
    this.destinationLabel = destinationLabel;
    this.directionButton = directionButton;
    this.errorView = errorView;
    this.header = header;
    this.pathStats = pathStats;
    this.profileTooltipView = profileTooltipView;
    this.profileView = profileView;
    this.progressBar = progressBar;
    this.routingStatsGroup = routingStatsGroup;
    this.scrollView = scrollView;
    this.statusGroup = statusGroup;
    this.tooltipContainer = tooltipContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be the FrameLayout root of the on-foot tree. A different root type fails at the
   * final cast with ClassCastException, but only after all child lookups have run.
   */
  @NonNull
  public static OnFootBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the exception below can name it. For example, if
    // on_foot_header is missing, id still holds that value when the break jumps out.
    int id;
    missingId: {
      id = R.id.on_foot_begleiter_cockpit;
      BegleiterCockpitView begleiterCockpit =
          (BegleiterCockpitView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpit == null) {
        break missingId;
      }

      id = R.id.on_foot_destination_label;
      TextView destinationLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (destinationLabel == null) {
        break missingId;
      }

      id = R.id.on_foot_direction_button;
      ImageButton directionButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (directionButton == null) {
        break missingId;
      }

      id = R.id.on_foot_error_view;
      ComposeView errorView = (ComposeView) ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.on_foot_header;
      LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.on_foot_path_stats;
      // Looked up as a plain View because it is handed to the nested binding rather than stored
      // directly.
      View pathStats = ViewBindings.findChildViewById(rootView, id);
      if (pathStats == null) {
        break missingId;
      }
      // An exception thrown by the nested bind propagates out unchanged, before the remaining
      // lookups run.
      TourDetailBinding2 pathStatsBinding = TourDetailBinding2.bind(pathStats);

      id = R.id.on_foot_profile_tooltip_view;
      TourProfileTooltipView profileTooltipView =
          (TourProfileTooltipView) ViewBindings.findChildViewById(rootView, id);
      if (profileTooltipView == null) {
        break missingId;
      }

      id = R.id.on_foot_profile_view;
      TourProfileView profileView = (TourProfileView) ViewBindings.findChildViewById(rootView, id);
      if (profileView == null) {
        break missingId;
      }

      id = R.id.on_foot_progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.on_foot_routing_stats_group;
      LinearLayout routingStatsGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (routingStatsGroup == null) {
        break missingId;
      }

      id = R.id.on_foot_scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.on_foot_status_group;
      LinearLayout statusGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (statusGroup == null) {
        break missingId;
      }

      id = R.id.on_foot_tooltip_container;
      FrameLayout tooltipContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (tooltipContainer == null) {
        break missingId;
      }

      return new OnFootBinding((FrameLayout) rootView, begleiterCockpit, destinationLabel,
          directionButton, errorView, header, pathStatsBinding, profileTooltipView, profileView,
          progressBar, routingStatsGroup, scrollView, statusGroup, tooltipContainer);
    }
    // Converts the numeric id back to its resource name for the message. Only the first missing
    // view is reported, even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
