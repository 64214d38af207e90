/*
 * Keeps one settings row's icon, tint, heading and description views in step with the bound
 * values. Each setter stores its value, sets its own dirty bit under the instance lock, notifies a
 * property change and requests a rebind. executeBindings later takes and clears all bits at once.
 * It updates only the views whose own bit is set, or all of them when invalidateAll has set bit
 * 0x10. Several setters called before one rebind are therefore applied together in a single pass.
 */
package app.ui.binding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.admin.swisstopo.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * A non-abstract implementation for the `abstract` {@link ItemSettingsSwitchBinding}
 * class.
 */
public class ItemSettingsSwitchBindingImpl extends ItemSettingsSwitchBinding {

    @Nullable
    public static final SimpleDataBinding.IncludedLayouts sIncludes;
    @NonNull
    public static final SparseIntArray sViewsWithIds;
    static {
        // This layout includes no other layouts, so mapBindings gets null here.
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Only the switch is mapped by ID, to slot 4. The constructor reads slots 0 to 3 as the
        // root, icon, heading and description views.
        sViewsWithIds.put(R.id.settings_switch, 4);
    }
    // views
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final ImageView icon2;
    @NonNull
    public final TextView heading2;
    @NonNull
    public final TextView description2;

    // Bits: 0x1 heading, 0x2 icon, 0x4 tint color, 0x8 description, 0x10 all
    public long dirtyFlags = -1L;
    public ItemSettingsSwitchBindingImpl(
            Object bindingComponent,
            @NonNull View root
    ) {
        this(
                bindingComponent,
                root,
                mapBindings(
                        bindingComponent,
                        root,
                        5,
                        sIncludes,
                        sViewsWithIds
                )
        );
    }

    public ItemSettingsSwitchBindingImpl(
            Object bindingComponent,
            View root,
            Object[] bindings
    ) {
        // Passes 0 local fields to the parent, and the switch from slot 4 as settingsSwitch.
        super(
                bindingComponent,
                root,
                0,
                (SwitchMaterial) bindings[4]
        );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.icon2 = (ImageView) bindings[1];
        this.icon2.setTag(null);
        this.heading2 = (TextView) bindings[2];
        this.heading2.setTag(null);
        this.description2 = (TextView) bindings[3];
        this.description2.setTag(null);
        setRootTag(root);
        // Requests a full rebind. invalidateAll() sets only bit 0x10, and every check in executeBindings() includes it.
        invalidateAll();
    }

    @Override
    public void setIcon(@Nullable Drawable icon) {
        // The value is stored before the bit is set, so an executeBindings that sees bit 0x2 also
        // reads the new drawable.
        this.icon = icon;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        synchronized(this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public void setHeading(@Nullable String heading) {
        this.heading = heading;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Values are read after the flags are taken. A setter that finishes between the two steps
        // has its new value applied now, and its bit leads to one more, harmless pass.
        String headingText = this.heading;
        Drawable iconDrawableBit = this.icon;
        int tintColorVal = this.tintColor;
        String descriptionText = this.description;
        // Each mask pairs one value's bit with the full-rebind bit 0x10. For example, after only
        // setHeading the flags are 0x1: 0x11 & 0x1 is 1, so the heading text is set, while the
        // masks 0x12, 0x14 and 0x18 give 0 and leave the other views untouched. After
        // invalidateAll the flags are 0x10, and all four masks match.
        long dirtyFlag0 = 0x11L & dirtyFlags;
        long dirtyFlag1 = 0x14L & dirtyFlags;
        long dirtyFlag2 = dirtyFlags & 0x18L;
        if ((dirtyFlags & 0x12L) != 0) {
            this.icon2.setImageDrawable(iconDrawableBit);
        }
        // Image tint lists need API level 21.
        if ((dirtyFlag1 != 0) && (getBuildSdkInt() >= 21)) {
            this.icon2.setImageTintList(ColorStateList.valueOf(tintColorVal));
        }
        if (dirtyFlag0 != 0) {
            this.heading2.setText(headingText);
        }
        if (dirtyFlag2 != 0) {
            this.description2.setText(descriptionText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this row's own bits count. Any nonzero value, including the 0x10 left by the
        // constructor, means work is pending.
        synchronized (this) {
            return (dirtyFlags != 0);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since 0x10 alone already matches every mask in
            // executeBindings.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }
}
