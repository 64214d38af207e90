/*
 * Resolves the five children of a LinearLayout-rooted panel (two buttons, two TextViews and an
 * ImageView) into final fields. bind tries the ids in a fixed order and stops at the first one it
 * cannot find, throwing a NullPointerException that carries that id's resource name.
 * SdCardStatusBinding calls this bind on one of its included layouts, so a failure here also comes
 * out of that outer bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class SdCardBeforeStartBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button startButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView storageIcon;

  public SdCardBeforeStartBinding(@NonNull LinearLayout rootLayout,
      @NonNull Button cancelButton, @NonNull Button startButton,
      @NonNull TextView descriptionText, @NonNull TextView titleText,
      @NonNull ImageView storageIcon) {
    this.rootLayout = rootLayout;
    this.cancelButton = cancelButton;
    this.startButton = startButton;
    this.descriptionText = descriptionText;
    this.titleText = titleText;
    this.storageIcon = storageIcon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SdCardBeforeStartBinding bind(@NonNull View view) {
    // Set just before each lookup so that, after a break, it names the view that was not found.
    int id;
    missingId: {
      id = R.id.sdcard_before_start_cancel;
      Button cancelButton = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_cancel);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.sdcard_before_start_ok;
      Button startButton = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_ok);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.sdcard_before_start_text;
      TextView descriptionText = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_text);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.sdcard_before_start_title;
      TextView titleText = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_title);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.sdcard_before_start_top_image;
      ImageView storageIcon = ViewBindings.findChildViewById(view, R.id.sdcard_before_start_top_image);
      if (storageIcon == null) {
        break missingId;
      }

      // The root is cast only after all five children are found; a root of another type throws
      // ClassCastException here instead of the missing-view error.
      return new SdCardBeforeStartBinding((LinearLayout) view, cancelButton,
          startButton, descriptionText, titleText,
          storageIcon);
    }
    // Example: if only the image is absent, id still holds R.id.sdcard_before_start_top_image, and
    // getResourceName expands it to its full package:type/entry name for the message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
