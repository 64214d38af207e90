/*
 * Declares the five view fields of the developer settings binding and sets them once from the
 * constructor. The binding component, root view and observed-field count are passed on to
 * LayoutBinding unchanged.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import databinding.LayoutBinding;

public abstract class DeveloperSettingsBindingBase extends LayoutBinding {

  public final Button dateButton;
  public final Button timeButton;
  public final Button updateDatabaseButton;
  public final View divider;
  public final Toolbar toolbar;

  public DeveloperSettingsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button dateButton, Button timeButton, Button updateDatabaseButton, View divider,
          Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dateButton = dateButton;
    this.timeButton = timeButton;
    this.updateDatabaseButton = updateDatabaseButton;
    this.divider = divider;
    this.toolbar = toolbar;
  }
}
