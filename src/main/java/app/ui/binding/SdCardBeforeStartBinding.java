package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the sdcard before-start panel. SdCardStatusBinding binds it as its
 * beforeStart child, so a missing ID here is thrown while binding that parent.
 */
public final class SdCardBeforeStartBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button sdcardBeforeStartCancel;

  @NonNull
  public final Button sdcardBeforeStartOk;

  @NonNull
  public final TextView sdcardBeforeStartText;

  @NonNull
  public final TextView sdcardBeforeStartTitle;

  @NonNull
  public final ImageView sdcardBeforeStartTopImage;

  public SdCardBeforeStartBinding(@NonNull LinearLayout rootLayout,
      @NonNull Button sdcardBeforeStartCancel, @NonNull Button sdcardBeforeStartOk,
      @NonNull TextView sdcardBeforeStartText, @NonNull TextView sdcardBeforeStartTitle,
      @NonNull ImageView sdcardBeforeStartTopImage) {
    this.rootLayout = rootLayout;
    this.sdcardBeforeStartCancel = sdcardBeforeStartCancel;
    this.sdcardBeforeStartOk = sdcardBeforeStartOk;
    this.sdcardBeforeStartText = sdcardBeforeStartText;
    this.sdcardBeforeStartTitle = sdcardBeforeStartTitle;
    this.sdcardBeforeStartTopImage = sdcardBeforeStartTopImage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SdCardBeforeStartBinding bind(@NonNull View view) {
    int id;
    // Checks run in field order and stop at the first missing view.
    missingId: {
      id = R.id.sdcard_before_start_cancel;
      Button sdcardBeforeStartCancel = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_cancel);
      if (sdcardBeforeStartCancel == null) {
        break missingId;
      }

      id = R.id.sdcard_before_start_ok;
      Button sdcardBeforeStartOk = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_ok);
      if (sdcardBeforeStartOk == null) {
        break missingId;
      }

      id = R.id.sdcard_before_start_text;
      TextView sdcardBeforeStartText = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_text);
      if (sdcardBeforeStartText == null) {
        break missingId;
      }

      id = R.id.sdcard_before_start_title;
      TextView sdcardBeforeStartTitle = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_title);
      if (sdcardBeforeStartTitle == null) {
        break missingId;
      }

      id = R.id.sdcard_before_start_top_image;
      ImageView sdcardBeforeStartTopImage = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_top_image);
      if (sdcardBeforeStartTopImage == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The cast runs only after all five children are found.
      return new SdCardBeforeStartBinding((LinearLayout) view, sdcardBeforeStartCancel,
          sdcardBeforeStartOk, sdcardBeforeStartText, sdcardBeforeStartTitle,
          sdcardBeforeStartTopImage);
    }
    // Reached only through a break, with id naming the first view that was not found.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
