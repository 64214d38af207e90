/*
 * Inflates section_sticky_poi_footer_compose, or accepts a view that is already inflated, and
 * exposes it as a ComposeView. Both inflate overloads finish in bind, which throws a
 * NullPointerException with the message rootView for null and a ClassCastException for any other
 * view type; no ids are looked up.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;

import ch.admin.swisstopo.R;

public final class SectionStickyPoiFooterComposeBinding {
  public final ComposeView root;

  public final ComposeView footer;

  public SectionStickyPoiFooterComposeBinding(ComposeView root,
      ComposeView footer) {
    this.root = root;
    this.footer = footer;
  }

  public ComposeView getRoot() {
    return root;
  }

  public static SectionStickyPoiFooterComposeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SectionStickyPoiFooterComposeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes the layout params here. Attaching happens in the next step, and
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.section_sticky_poi_footer_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SectionStickyPoiFooterComposeBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ComposeView footer = (ComposeView) rootView;
    // root and footer are the same ComposeView, because the layout consists of that
    // single view.
    return new SectionStickyPoiFooterComposeBinding(footer, footer);
  }
}
