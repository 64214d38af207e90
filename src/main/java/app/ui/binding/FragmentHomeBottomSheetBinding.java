/*
 * Looks up the home sheet's views once by id and keeps them in final fields, so callers reach each
 * view without further lookups. bind checks the root view and hands it to the constructor, which
 * resolves every view through require and fails on the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import ch.admin.swisstopo.R;

/**
 * Views of the home sheet content (layout fragment_home_bottom_sheet): the search field with its
 * result list, and the list of the first tours. Bound from the sheet's root view, which holds the
 * content inflated into its stub.
 */
public final class FragmentHomeBottomSheetBinding {
  public final View root;
  public final EditText searchInput;
  public final View clearSearch;
  public final View closeSearch;
  public final View searchResultsContainer;
  public final View listContainer;
  public final ContentLoadingProgressBar searchProgress;
  public final View noSearchResults;
  public final RecyclerView searchResults;
  public final RecyclerView toursList;
  public final LinearLayout noToursLayout;
  public final ImageButton showNoToursOverviewButton;
  public final View showAllTours;

  /**
   * Lookups run in field order, and any id not found under root stops construction, so a finished
   * binding never holds a null view.
   */
  private FragmentHomeBottomSheetBinding(View root) {
    this.root = root;
    this.searchInput = require(root, R.id.home_search_input, "searchInput");
    this.clearSearch = require(root, R.id.home_clear_search, "clearSearch");
    this.closeSearch = require(root, R.id.home_close_search, "closeSearch");
    this.searchResultsContainer = require(root, R.id.home_search_results_container, "searchResultsContainer");
    this.listContainer = require(root, R.id.home_list_container, "listContainer");
    this.searchProgress = require(root, R.id.home_search_progress, "searchProgress");
    this.noSearchResults = require(root, R.id.home_no_search_results, "noSearchResults");
    this.searchResults = require(root, R.id.home_search_results, "searchResults");
    this.toursList = require(root, R.id.home_tours_list, "toursList");
    this.noToursLayout = require(root, R.id.home_no_tours_layout, "noToursLayout");
    this.showNoToursOverviewButton = require(root, R.id.home_show_no_tours_overview_button, "showNoToursOverviewButton");
    this.showAllTours = require(root, R.id.home_show_all_tours, "showAllTours");
  }

  public View getRoot() {
    return root;
  }

  /**
   * A null root fails here with the message rootView, before any view lookup.
   */
  public static FragmentHomeBottomSheetBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new FragmentHomeBottomSheetBinding(rootView);
  }

  /**
   * The result type comes from the field being assigned, so a view of another class surfaces as a
   * ClassCastException at that assignment; a missing view throws with the field's name, e.g.
   * searchInput.
   */
  private static <T extends View> T require(View root, int id, String name) {
    T view = root.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + name);
    }
    return view;
  }
}
