/*
 * Inflates or binds a chip item layout in which a FrameLayout root wraps one required Chip with id
 * item_chip. Both inflate overloads go through bind, which throws a NullPointerException naming
 * item_chip when the chip is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;

public final class ItemChipEntryBinding {
  public final FrameLayout root;

  public final Chip chip;

  public ItemChipEntryBinding(FrameLayout root, Chip chip) {
    this.root = root;
    this.chip = chip;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static ItemChipEntryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemChipEntryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterwards, so the returned binding always wraps
    // the inflated FrameLayout; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_chip_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemChipEntryBinding bind(View rootView) {
    Chip chip = ViewBindings.findChildViewById(rootView, R.id.item_chip);
    if (chip == null) {
      String missingId = rootView.getResources().getResourceName(R.id.item_chip);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ItemChipEntryBinding((FrameLayout) rootView, chip);
  }
}
