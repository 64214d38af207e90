/*
 * Declares the bindable state of a settings switch row (heading, description, icon and tint color)
 * plus the switch view itself. The setters are abstract so the implementation can record which
 * value changed and request a rebind. The public fields hold the last values set.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Data binding for the {@code item_settings_switch} layout, holding its bound variables.
 */
public abstract class ItemSettingsSwitchBinding extends SimpleDataBinding {
    /**
     * Defaults to 0 until setTintColor runs, and a full rebind applies whatever value is stored
     * here.
     */
    public int tintColor;
    @Nullable
    public String heading;
    @Nullable
    public String description;
    @Nullable
    public Drawable icon;
    @NonNull
    public final SwitchMaterial settingsSwitch;
    public ItemSettingsSwitchBinding(
        Object _bindingComponent,
        View _root,
        int _localFieldCount,
        SwitchMaterial settingsSwitch
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.settingsSwitch = settingsSwitch;
    }

    /**
     * Values should go through these setters. Writing the public fields directly sets no dirty
     * bit, so such a change shows only on a later full rebind.
     */
    public abstract void setIcon(@Nullable Drawable icon);

    public abstract void setTintColor(int tintColor);

    public abstract void setDescription(@Nullable String description);

    public abstract void setHeading(@Nullable String heading);
}
