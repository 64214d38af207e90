/*
 * Gives hand-written bindings the slot mapping and rebinding that data binding code expects. A
 * subclass calls mapBindings with its slot count to fill an array with views and nested bindings
 * from the inflated layout, then implements executeBindings, which requestRebind and
 * executePendingBindings run at once. bind returns a view's existing binding through the tag that
 * setRootTag stores, and bindInclude uses bind for included layouts.
 */
package app.ui.binding;

import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import ch.admin.swisstopo.R;

/**
 * Base of the settings screen's bindings, which were written for data binding: it maps the views
 * of a bound layout into slots (by the layout's {@code android:tag}s "layout/..._0" for the root and
 * "binding_N", and by view id), binds included layouts, and runs a binding's executeBindings() when
 * it asks for a rebind. Runs without the data binding runtime; a rebind runs at once.
 */
public abstract class SimpleDataBinding {

    /** Included layouts per slot: their layout names, target slots and layout ids. */
    public static class IncludedLayouts {
        /**
         * The outer arrays are indexed by the parent's slot; within one slot the three inner
         * arrays run in parallel, entry k giving an include's layout name, the slot it fills and
         * the layout id it is bound with.
         */
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    private final View root;
    /**
     * Set only while requestRebind runs executeBindings, so a rebind asked for from inside
     * executeBindings is dropped instead of running recursively.
     */
    private boolean rebinding;

    protected SimpleDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    @NonNull
    public View getRoot() {
        return root;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    public void executePendingBindings() {
        executeBindings();
    }

    /** Runs the pending bindings now (not when a rebind is already running). */
    protected void requestRebind() {
        if (rebinding) {
            return;
        }
        rebinding = true;
        try {
            executeBindings();
        } finally {
            rebinding = false;
        }
    }

    protected void setRootTag(View view) {
        view.setTag(R.id.data_binding_tag, this);
    }

    protected void setContainedBinding(@Nullable SimpleDataBinding binding) {
        // included bindings run through executeBindingsOn from the parent's executeBindings
    }

    protected void notifyPropertyChanged(int fieldId) {
        // no observers of the bound variables
    }

    /**
     * Runs a nested binding only when it reports pending work; null is skipped.
     */
    protected static void executeBindingsOn(@Nullable SimpleDataBinding other) {
        if (other != null && other.hasPendingBindings()) {
            other.executePendingBindings();
        }
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return ContextCompat.getColor(view.getContext(), resourceId);
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    @Nullable
    public static Object getDefaultComponent() {
        return null;
    }

    /** The binding of a layout root: the one already bound to the view, else a new one. */
    public static SimpleDataBinding bind(@Nullable Object bindingComponent, View view, int layoutId) {
        // setRootTag stores the binding under this key, so binding the same root twice returns the
        // first binding instead of mapping the views again.
        Object existing = view.getTag(R.id.data_binding_tag);
        if (existing instanceof SimpleDataBinding) {
            return (SimpleDataBinding) existing;
        }
        if (layoutId == R.layout.fragment_settings) {
            return new FragmentSettingsBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.item_settings_switch) {
            return new ItemSettingsSwitchBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("No binding for layout " + view.getResources().getResourceName(layoutId));
    }

    protected static Object[] mapBindings(@Nullable Object bindingComponent, View root, int numBindings,
            @Nullable IncludedLayouts includes, @Nullable SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(@Nullable Object bindingComponent, View view, Object[] bindings,
            @Nullable IncludedLayouts includes, @Nullable SparseIntArray viewsWithIds, boolean isRoot) {
        String tag = view.getTag() instanceof String ? (String) view.getTag() : null;
        int index = -1;
        // The root's tag names its slot after the last underscore, e.g. layout/fragment_settings_0
        // gives slot 0; other views need binding_N, e.g. binding_3 gives 3. A number that does not
        // parse gives -1.
        if (isRoot && tag != null && tag.startsWith("layout")) {
            index = parseSlot(tag, tag.lastIndexOf('_') + 1);
        } else if (tag != null && tag.startsWith("binding_")) {
            index = parseSlot(tag, "binding_".length());
        }
        // The first view to claim a slot keeps it. Untagged views, and views whose tag slot lies
        // outside the array, fall back to their id in viewsWithIds, where -1 means no slot.
        if (index >= 0 && index < bindings.length) {
            if (bindings[index] == null) {
                bindings[index] = view;
            }
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int slot = viewsWithIds.get(view.getId(), -1);
            if (slot >= 0 && bindings[slot] == null) {
                bindings[slot] = view;
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A child matched as an include of this view's slot gets its own binding and is not
            // walked here; index is -1 for views matched by id or untagged, so includes attach
            // only under tagged views.
            if (!bindInclude(bindingComponent, child, bindings, includes, index)) {
                mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static boolean bindInclude(@Nullable Object bindingComponent, View child, Object[] bindings,
            @Nullable IncludedLayouts includes, int parentIndex) {
        // With no includes for this parent, or no string tag on the child, the child is walked as
        // a plain view.
        if (includes == null || parentIndex < 0 || parentIndex >= includes.layouts.length
                || includes.layouts[parentIndex] == null || !(child.getTag() instanceof String)) {
            return false;
        }
        String childTag = (String) child.getTag();
        if (!childTag.startsWith("layout/") || !childTag.endsWith("_0")) {
            return false;
        }
        // Strips the prefix and the _0 suffix: layout/item_settings_switch_0 gives
        // item_settings_switch.
        String name = childTag.substring("layout/".length(), childTag.length() - 2);
        String[] layouts = includes.layouts[parentIndex];
        // The first entry with this name whose slot is still empty takes the child, so two
        // includes of one layout fill their slots in tree order.
        for (int k = 0; k < layouts.length; k++) {
            int slot = includes.indexes[parentIndex][k];
            if (layouts[k].equals(name) && bindings[slot] == null) {
                bindings[slot] = bind(bindingComponent, child, includes.layoutIds[parentIndex][k]);
                return true;
            }
        }
        return false;
    }

    private static int parseSlot(String tag, int start) {
        try {
            return Integer.parseInt(tag.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
