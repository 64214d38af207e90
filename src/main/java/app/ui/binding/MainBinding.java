/*
 * Binds the activity_main tree: a FrameLayout root holding the bottom-sheet and map fragment
 * containers, an info banner wrapped in its own nested binding, a navigation-bar scrim and an
 * optional status-bar view. inflate delegates to bind, which checks the required children in order
 * and stops at the first one missing, throwing with its resource name. The root is stored twice,
 * as rootView and rootContainer, and both point at the same FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import ch.admin.swisstopo.R;
import ch.admin.swisstopo.views.NavbarScrimView;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the {@code activity_main} layout.
 */
public final class MainBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView bottomSheetContainer;

  /**
   * Nested binding created by RootViewBinding.bind from the view found under info_banner, not the
   * view itself.
   */
  @NonNull
  public final RootViewBinding infoBanner;

  @NonNull
  public final FrameLayout rootContainer;

  @NonNull
  public final FragmentContainerView mapContainer;

  @NonNull
  public final NavbarScrimView navbarScrim;

  /**
   * Null when the inflated layout has no statusBarOpaqueView, so callers must check before use.
   */
  @Nullable
  public final View statusBarBackground;

  public MainBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView bottomSheetContainer, @NonNull RootViewBinding infoBanner,
      @NonNull FrameLayout rootContainer, @NonNull FragmentContainerView mapContainer,
      @NonNull NavbarScrimView navbarScrim, @Nullable View statusBarBackground) {
    this.rootView = rootView;
    this.bottomSheetContainer = bottomSheetContainer;
    this.infoBanner = infoBanner;
    this.rootContainer = rootContainer;
    this.mapContainer = mapContainer;
    this.navbarScrim = navbarScrim;
    this.statusBarBackground = statusBarBackground;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so parent is used only for layout parameters, then adds the
   * root itself if asked. A null parent with attachToParent true throws at addView.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_sheet_fragment_container;
      FragmentContainerView bottomSheetContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContainer == null) {
        break missingId;
      }

      id = R.id.info_banner;
      View infoBanner = ViewBindings.findChildViewById(rootView, id);
      if (infoBanner == null) {
        break missingId;
      }
      // The nested bind runs only after info_banner is found, so a null view never reaches it.
      // Lookups after this line wait until it returns, and any exception it throws leaves bind at
      // once.
      RootViewBinding infoBannerBinding = RootViewBinding.bind(infoBanner);

      // No lookup is needed because the root itself serves as rootContainer. The cast throws
      // ClassCastException if the layout root is not a FrameLayout.
      FrameLayout rootContainer = (FrameLayout) rootView;

      id = R.id.map_container;
      FragmentContainerView mapContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.navigationBarScrimView;
      NavbarScrimView navbarScrim = (NavbarScrimView) ViewBindings.findChildViewById(rootView, id);
      if (navbarScrim == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      View statusBarBackground = ViewBindings.findChildViewById(rootView, R.id.statusBarOpaqueView);

      // statusBarBackground was looked up without assigning id, so its absence never reaches the
      // exception below and is stored as null.
      return new MainBinding(rootContainer, bottomSheetContainer, infoBannerBinding,
          rootContainer, mapContainer, navbarScrim, statusBarBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
