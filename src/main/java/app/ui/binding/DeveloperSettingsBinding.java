/*
 * Wires the developer settings layout into a data-binding object whose root is a LinearLayout and
 * whose five other views come from an id table. The first constructor has
 * LayoutBinding.mapBindings fill a six-slot array, and the second unpacks the slots into the
 * base-class fields. A single dirty flag, guarded by the object's lock, records that a rebind is
 * pending.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import ch.admin.swisstopo.R;

import databinding.BindingComponent;
import databinding.LayoutBinding;

public class DeveloperSettingsBinding extends DeveloperSettingsBindingBase {

  public static final LayoutBinding.LayoutIncludes sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Each id maps to its slot in the bindings array. Slot 0 is kept for the root, which is why
    // the values start at 1 and the array size passed below is 6.
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.developer_settings_date, 2);
    sViewsWithIds.put(R.id.developer_settings_time, 3);
    sViewsWithIds.put(R.id.developer_settings_update_database, 4);
    sViewsWithIds.put(R.id.home_begleiter_divider, 5);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags == 0) {
        return false;
      }
    }
    return true;
  }

  public DeveloperSettingsBinding(BindingComponent bindingComponent, View root) {
    this(bindingComponent, root, LayoutBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  public DeveloperSettingsBinding(BindingComponent bindingComponent, View root, Object[] bindings) {
    // No local fields are observed (count 0). The slots are passed in the base constructor's
    // parameter order, so the toolbar in slot 1 goes last.
    super(bindingComponent, root, 0
        , (Button) bindings[2]
        , (Button) bindings[3]
        , (Button) bindings[4]
        , (View) bindings[5]
        , (Toolbar) bindings[1]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // invalidate all
    markDirty();
  }

  @Override
  public void markDirty() {
    synchronized (this) {
      dirtyFlags = 1;
    }
    requestRebind();
  }

  // Nonzero while bindings are pending.
  public long dirtyFlags = -1;
  public final LinearLayout mboundView0;

  // Sets the pending flags and requests a rebind.
  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 1;
    }
    requestRebind();
  }
}
