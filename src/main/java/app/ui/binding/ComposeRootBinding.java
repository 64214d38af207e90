package app.ui.binding;

import android.view.View;

import androidx.compose.ui.platform.ComposeView;

/**
 * root and composeRoot are the same ComposeView.
 */
public final class ComposeRootBinding {
  public final ComposeView root;

  public final ComposeView composeRoot;

  public ComposeRootBinding(ComposeView root, ComposeView composeRoot) {
    this.root = root;
    this.composeRoot = composeRoot;
  }

  public ComposeView getRoot() {
    return root;
  }

  /**
   * Checked explicitly because casting null succeeds and nothing here dereferences rootView.
   */
  public static ComposeRootBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ComposeView composeRoot = (ComposeView) rootView;
    return new ComposeRootBinding(composeRoot, composeRoot);
  }
}
