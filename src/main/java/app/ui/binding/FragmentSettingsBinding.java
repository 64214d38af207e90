/*
 * Declares the fields of the settings screen's data binding and the static entry points that build
 * it from an existing view. bind delegates to bindWithComponent with the default component from
 * SimpleDataBinding. bindWithComponent asks SimpleDataBinding.bind to build the binding for
 * R.layout.fragment_settings and casts the result. The concrete class supplies the field values
 * through this constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import ch.admin.swisstopo.R;

/**
 * Data binding for the {@code fragment_settings} layout.
 */
public abstract class FragmentSettingsBinding extends SimpleDataBinding {
    /**
     * Filled by the implementation from the view with ID developer_settings.
     */
    @NonNull
    public final Button developerSettingsButton;
    /**
     * Both switch rows are included item_settings_switch bindings rather than plain views, so
     * their icon, tint and texts are changed through their setters.
     */
    @NonNull
    public final ItemSettingsSwitchBinding analyticsItem;
    @NonNull
    public final ItemSettingsSwitchBinding batteryItem;
    /**
     * Unlike the other fields this one may be null, so callers must check it before reaching into
     * the location section.
     */
    @Nullable
    public final SettingsLocationBinding locationServicesSection;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Hands the binding component, root and local field count to SimpleDataBinding, then stores
     * the child views and included bindings.
     */
    public FragmentSettingsBinding(
            Object _bindingComponent,
            View _root,
            int _localFieldCount,
            Button developerSettingsButton,
            ItemSettingsSwitchBinding analyticsItem,
            ItemSettingsSwitchBinding batteryItem,
            SettingsLocationBinding locationServicesSection,
            Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.developerSettingsButton = developerSettingsButton;
        this.analyticsItem = analyticsItem;
        this.batteryItem = batteryItem;
        this.locationServicesSection = locationServicesSection;
        this.toolbar = toolbar;
    }

    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View view) {
        return bindWithComponent(view, SimpleDataBinding.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSettingsBinding bindWithComponent(
            @NonNull View view,
            @Nullable Object bindingComponent
    ) {
        // The cast assumes SimpleDataBinding.bind returns a FragmentSettingsBinding for this
        // layout ID; any other type throws ClassCastException.
        return (FragmentSettingsBinding) SimpleDataBinding.bind(
                bindingComponent,
                view,
                R.layout.fragment_settings
        );
    }
}
