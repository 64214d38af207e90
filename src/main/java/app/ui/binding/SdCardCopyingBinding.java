/*
 * Binds a LinearLayout-rooted copy-progress panel made of a cancel button, a ProgressBar and three
 * TextViews. bind checks them in declaration order and keeps the id under test in a local. On the
 * first absent view it leaves the labeled block by break, so the shared tail can report that id.
 * Nothing is done to the views beyond the lookup and the casts.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class SdCardCopyingBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView percentageText;

  @NonNull
  public final TextView remainingTimeText;

  @NonNull
  public final TextView titleText;

  /**
   * Stores the references as given without checking them; bind confirms each one is non-null
   * before calling this.
   */
  public SdCardCopyingBinding(@NonNull LinearLayout rootLayout,
      @NonNull Button cancelButton, @NonNull ProgressBar progressBar,
      @NonNull TextView percentageText,
      @NonNull TextView remainingTimeText, @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.cancelButton = cancelButton;
    this.progressBar = progressBar;
    this.percentageText = percentageText;
    this.remainingTimeText = remainingTimeText;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SdCardCopyingBinding bind(@NonNull View view) {
    // Assigned just before each findChildViewById call; when a result is null, the break leaves
    // this value as the one to report.
    int id;
    missingId: {
      id = R.id.sdcard_copying_cancel;
      Button cancelButton = ViewBindings.findChildViewById(view, R.id.sdcard_copying_cancel);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.sdcard_copying_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.sdcard_copying_progress_bar);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sdcard_copying_progress_percentage;
      TextView percentageText = ViewBindings.findChildViewById(view, R.id.sdcard_copying_progress_percentage);
      if (percentageText == null) {
        break missingId;
      }

      id = R.id.sdcard_copying_progress_time;
      TextView remainingTimeText = ViewBindings.findChildViewById(view, R.id.sdcard_copying_progress_time);
      if (remainingTimeText == null) {
        break missingId;
      }

      // titleText is bound to the view with id sdcard_copying_text, so the field name and the id
      // differ; search the layout by the id when changing it.
      id = R.id.sdcard_copying_text;
      TextView titleText = ViewBindings.findChildViewById(view, R.id.sdcard_copying_text);
      if (titleText == null) {
        break missingId;
      }

      return new SdCardCopyingBinding((LinearLayout) view, cancelButton,
          progressBar, percentageText, remainingTimeText,
          titleText);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
