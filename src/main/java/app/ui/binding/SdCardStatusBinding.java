/*
 * Binds a FrameLayout that hosts four included panels and wraps each panel in its own binding, so
 * one object reaches the child views of the start, copy, error and finished panels. For each
 * panel, bind finds the include by id and then calls that panel's bind. A missing include is
 * reported through the local id. A failure inside SdCardBeforeStartBinding.bind or
 * SdCardCopyingBinding.bind is thrown from that nested call and carries the inner id instead.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class SdCardStatusBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final SdCardBeforeStartBinding startLayout;

  @NonNull
  public final SdCardCopyingBinding progressLayout;

  @NonNull
  public final SdcardErrorBinding errorLayout;

  @NonNull
  public final SdcardFinishedBinding finishedLayout;

  public SdCardStatusBinding(@NonNull FrameLayout rootLayout,
      @NonNull SdCardBeforeStartBinding startLayout, @NonNull SdCardCopyingBinding progressLayout,
      @NonNull SdcardErrorBinding errorLayout, @NonNull SdcardFinishedBinding finishedLayout) {
    this.rootLayout = rootLayout;
    this.startLayout = startLayout;
    this.progressLayout = progressLayout;
    this.errorLayout = errorLayout;
    this.finishedLayout = finishedLayout;
  }

  @NonNull
  public static SdCardStatusBinding bind(@NonNull View view) {
    int id;
    missingId: {
      id = R.id.beforeStartLayout;
      View beforeStartLayout = ViewBindings.findChildViewById(view, R.id.beforeStartLayout);
      if (beforeStartLayout == null) {
        break missingId;
      }
      // The nested bind runs before copyLayout is looked up, so an error inside the first panel is
      // thrown even when a later include is also missing.
      SdCardBeforeStartBinding binding_beforeStart = SdCardBeforeStartBinding.bind(beforeStartLayout);

      id = R.id.copyLayout;
      View copyLayout = ViewBindings.findChildViewById(view, R.id.copyLayout);
      if (copyLayout == null) {
        break missingId;
      }
      SdCardCopyingBinding binding_copy = SdCardCopyingBinding.bind(copyLayout);

      id = R.id.errorLayout;
      View errorLayout = ViewBindings.findChildViewById(view, R.id.errorLayout);
      if (errorLayout == null) {
        break missingId;
      }
      SdcardErrorBinding binding_error = SdcardErrorBinding.bind(errorLayout);

      id = R.id.finishedLayout;
      View finishedLayout = ViewBindings.findChildViewById(view, R.id.finishedLayout);
      if (finishedLayout == null) {
        break missingId;
      }
      SdcardFinishedBinding binding_finished = SdcardFinishedBinding.bind(finishedLayout);

      // Reached only after all four includes and their nested bindings succeed; the FrameLayout
      // cast on the root comes last.
      return new SdCardStatusBinding((FrameLayout) view, binding_beforeStart, binding_copy,
          binding_error, binding_finished);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
