/*
 * Wraps a layout whose root is a ComposeView. bind rejects null with a NullPointerException, casts
 * the root and stores it twice, and getRoot hands that view back for attaching or display.
 */
package app.ui.binding;

import android.view.View;

import androidx.compose.ui.platform.ComposeView;

/**
 * root and composeView are the same ComposeView.
 */
public final class ComposeRootBinding {
  public final ComposeView root;

  public final ComposeView composeView;

  public ComposeRootBinding(ComposeView root, ComposeView composeView) {
    this.root = root;
    this.composeView = composeView;
  }

  public ComposeView getRoot() {
    return root;
  }

  public static ComposeRootBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ComposeView composeView = (ComposeView) rootView;
    return new ComposeRootBinding(composeView, composeView);
  }
}
