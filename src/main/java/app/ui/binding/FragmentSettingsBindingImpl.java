/*
 * Builds the settings screen binding from a flat array of views and keeps its two included switch
 * rows filled with icon, tint, heading and description. The static tables tell mapBindings which
 * array slots hold included layouts and which hold views with IDs. The constructors then cast each
 * slot into a field, bind the plain sections through their own view bindings, and register the
 * switch rows as contained bindings. Pending work is tracked in dirtyFlags under the instance
 * lock. invalidateAll sets bit 0x4 and invalidates both rows, and executeBindings pushes resource
 * values into the rows before running their own pending bindings.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import ch.admin.swisstopo.R;

/**
 * A non-abstract implementation for the `abstract` {@link FragmentSettingsBinding}
 * class.
 */
public class FragmentSettingsBindingImpl extends FragmentSettingsBinding {

    public static final SimpleDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // The two switch items are included layouts inside the view at index 1.
        sIncludes = new SimpleDataBinding.IncludedLayouts(10);
        // Both includes use the same layout. Their order here fixes slots 6 and 7, which the
        // constructor reads as batteryItem and analyticsItem.
        sIncludes.setIncludes(
                1,
                new String[]{"item_settings_switch", "item_settings_switch"},
                new int[]{6, 7},
                new int[]{R.layout.item_settings_switch, R.layout.item_settings_switch}
        );

        // Maps view IDs to array slots so mapBindings stores those views at the given index: the
        // location section at 4, the toolbar at 8 and the developer settings button at 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings_location_services, 4);
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.developer_settings, 9);
    }
    // views
    @NonNull
    public final LinearLayout switchContainer;
    @NonNull
    public final LinearLayout developerContainer;
    @Nullable
    public final SettingsDisplayBinding notificationsItem;
    @Nullable
    public final SettingsExportTypeBinding trackingItem;
    @Nullable
    public final RestoreBinding backupItem;

    /**
     * Starts with every bit set, and the constructor's invalidateAll() then replaces it with 0x4.
     */
    public long dirtyFlags = -1L;
    public FragmentSettingsBindingImpl(
            Object bindingComponent,
            @NonNull View root
    ) {
        // mapBindings fills a ten-slot array using the two tables above, and that array drives the
        // second constructor.
        this(
                bindingComponent,
                root,
                mapBindings(
                        bindingComponent,
                        root,
                        10,
                        sIncludes,
                        sViewsWithIds
                )
        );
    }

    public FragmentSettingsBindingImpl(
            Object bindingComponent,
            View root,
            Object[] bindings
    ) {
        // Passes 2 as the local field count and hands the switch rows, location section, toolbar
        // and developer button to the parent. The location slot becomes a SettingsLocationBinding
        // only when mapBindings found a view there; otherwise it is null.
        super(
                bindingComponent,
                root,
                2,
                (Button) bindings[9],
                (ItemSettingsSwitchBinding) bindings[7],
                (ItemSettingsSwitchBinding) bindings[6],
                bindings[4] != null ? SettingsLocationBinding.bind((View) bindings[4]) : null,
                (Toolbar) bindings[8]
        );
        this.switchContainer = (LinearLayout) bindings[0];
        this.switchContainer.setTag(null);
        this.developerContainer = (LinearLayout) bindings[1];
        this.developerContainer.setTag(null);
        // These three sections are optional: each becomes a view binding only if its slot is
        // non-null, and stays null otherwise.
        this.notificationsItem = bindings[2] != null ? SettingsDisplayBinding.bind((View) bindings[2]) : null;
        this.trackingItem = bindings[3] != null ? SettingsExportTypeBinding.bind((View) bindings[3]) : null;
        this.backupItem = bindings[5] != null ? RestoreBinding.bind((View) bindings[5]) : null;
        // Registers both switch rows as bindings contained in this one before the first rebind is
        // requested.
        setContainedBinding(this.analyticsItem);
        setContainedBinding(this.batteryItem);
        setRootTag(root);
        // Starts with a full rebind, which also marks both switch items through their own invalidateAll().
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing the flags in one synchronized step means a change made while
            // the bindings below run sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Bit 0x4 is set only by invalidateAll(), so icons, tint and texts reach the switch items only on a
        // full rebind. These setters run before the pending bindings below, so the items show the
        // new values in the same pass.
        if ((dirtyFlags & 0x4L) != 0) {
            analyticsItem.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.ic_analytics));
            analyticsItem.setTintColor(
                    getColorFromResource(
                            getRoot(),
                            R.color.primary_1
                    )
            );
            analyticsItem.setDescription(getRoot().getResources().getString(R.string.settings_analytics_text));
            analyticsItem.setHeading(getRoot().getResources().getString(R.string.settings_analytics_heading));
            //
            batteryItem.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.ic_battery));
            batteryItem.setTintColor(
                    getColorFromResource(
                            getRoot(),
                            R.color.primary_1
                    )
            );
            batteryItem.setDescription(getRoot().getResources().getString(R.string.settings_battery_text));
            batteryItem.setHeading(getRoot().getResources().getString(R.string.settings_battery_heading));
        }
        // Run the pending bindings of the included switch items.
        executeBindingsOn(batteryItem);
        executeBindingsOn(analyticsItem);
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that executeBindings and invalidateAll use. The rows
        // are asked only when this binding itself has nothing pending.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (batteryItem.hasPendingBindings()) {
            return true;
        }
        if(analyticsItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs the flags, because 0x4 is the only bit this binding sets or
        // tests.
        synchronized(this) {
            dirtyFlags = 0x4L;
        }
        // Invalidating the rows as well means hasPendingBindings reports true through them until
        // their own bindings have run, even after this binding's flags are cleared.
        batteryItem.invalidateAll();
        analyticsItem.invalidateAll();
        requestRebind();
    }
}
