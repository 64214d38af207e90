package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the sdcard copying panel. SdCardStatusBinding binds it as its copy child, so
 * a missing ID here is thrown while binding that parent and names the inner view.
 */
public final class SdCardCopyingBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button sdcardCopyingCancel;

  @NonNull
  public final ProgressBar sdcardCopyingProgressBar;

  @NonNull
  public final TextView sdcardCopyingProgressPercentage;

  @NonNull
  public final TextView sdcardCopyingProgressTime;

  @NonNull
  public final TextView sdcardCopyingText;

  public SdCardCopyingBinding(@NonNull LinearLayout rootLayout,
      @NonNull Button sdcardCopyingCancel, @NonNull ProgressBar sdcardCopyingProgressBar,
      @NonNull TextView sdcardCopyingProgressPercentage,
      @NonNull TextView sdcardCopyingProgressTime, @NonNull TextView sdcardCopyingText) {
    this.rootLayout = rootLayout;
    this.sdcardCopyingCancel = sdcardCopyingCancel;
    this.sdcardCopyingProgressBar = sdcardCopyingProgressBar;
    this.sdcardCopyingProgressPercentage = sdcardCopyingProgressPercentage;
    this.sdcardCopyingProgressTime = sdcardCopyingProgressTime;
    this.sdcardCopyingText = sdcardCopyingText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SdCardCopyingBinding bind(@NonNull View view) {
    int id;
    // Lookups stop at the first null, and only that ID goes into the message.
    missingId: {
      id = R.id.sdcard_copying_cancel;
      Button sdcardCopyingCancel = ViewBindings.findChildViewById(view, R.id.sdcard_copying_cancel);
      if (sdcardCopyingCancel == null) {
        break missingId;
      }

      id = R.id.sdcard_copying_progress_bar;
      ProgressBar sdcardCopyingProgressBar = ViewBindings.findChildViewById(view, R.id.sdcard_copying_progress_bar);
      if (sdcardCopyingProgressBar == null) {
        break missingId;
      }

      id = R.id.sdcard_copying_progress_percentage;
      TextView sdcardCopyingProgressPercentage = ViewBindings.findChildViewById(view, R.id.sdcard_copying_progress_percentage);
      if (sdcardCopyingProgressPercentage == null) {
        break missingId;
      }

      id = R.id.sdcard_copying_progress_time;
      TextView sdcardCopyingProgressTime = ViewBindings.findChildViewById(view, R.id.sdcard_copying_progress_time);
      if (sdcardCopyingProgressTime == null) {
        break missingId;
      }

      id = R.id.sdcard_copying_text;
      TextView sdcardCopyingText = ViewBindings.findChildViewById(view, R.id.sdcard_copying_text);
      if (sdcardCopyingText == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The cast runs only after all five children are found; a
      // wrong type throws ClassCastException instead of the NullPointerException below.
      return new SdCardCopyingBinding((LinearLayout) view, sdcardCopyingCancel,
          sdcardCopyingProgressBar, sdcardCopyingProgressPercentage, sdcardCopyingProgressTime,
          sdcardCopyingText);
    }
    // Reached only through a break, with id naming the first view that was not found.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
