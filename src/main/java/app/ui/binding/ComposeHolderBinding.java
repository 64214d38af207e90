package app.ui.binding;

import android.view.View;

import androidx.compose.ui.platform.ComposeView;

/**
 * root and composeHolder are the same ComposeView.
 */
public final class ComposeHolderBinding {
  public final ComposeView root;

  public final ComposeView composeHolder;

  public ComposeHolderBinding(ComposeView root, ComposeView composeHolder) {
    this.root = root;
    this.composeHolder = composeHolder;
  }

  /**
   * Checked explicitly because casting null succeeds and no lookup would otherwise fail.
   */
  public static ComposeHolderBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ComposeView composeHolder = (ComposeView) rootView;
    return new ComposeHolderBinding(composeHolder, composeHolder);
  }
}
