/*
 * Wraps a layout whose root view is itself a ComposeView. bind only rejects null and casts, with
 * no child lookups, and this holder has no getRoot accessor.
 */
package app.ui.binding;

import android.view.View;

import androidx.compose.ui.platform.ComposeView;

/**
 * root and composeView are the same ComposeView.
 */
public final class ComposeHolderBinding {
  public final ComposeView root;

  public final ComposeView composeView;

  public ComposeHolderBinding(ComposeView root, ComposeView composeView) {
    this.root = root;
    this.composeView = composeView;
  }

  public static ComposeHolderBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ComposeView composeView = (ComposeView) rootView;
    return new ComposeHolderBinding(composeView, composeView);
  }
}
