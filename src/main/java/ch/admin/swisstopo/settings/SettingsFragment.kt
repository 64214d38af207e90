/*
 * Builds the settings screen by binding each control to a value in AppPreferences. Each setup
 * method registers the change listener first and then sets the control from the stored value, so
 * that initial check passes through the same listener. For each radio pair, the checked button
 * gets a raised elevation and the unchecked one gets zero. Turning on location services can open a
 * system dialog through the Play services settings client, and the dialog's answer returns in
 * onActivityResult under request code 1. The color swatches talk to the activity-scoped
 * SettingsViewModel, and the restore dialog resets stored data and closes the activity.
 */
package ch.admin.swisstopo.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.helpers.UserColorHelper
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.switchmaterial.SwitchMaterial
import app.analytics.AnalyticsManager
import app.analytics.SentryInitializer
import app.location2.LocationPriority
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.storage.TourDatabaseRepository
import app.ui.binding.FragmentSettingsBinding
import app.ui.binding.RestoreDialogBinding
import app.ui2.BaseFragment
import app.widget.SelectionGroup
import settings.CoordinateSystem
import settings.PowerMode
import settings.SettingsViewModel

class SettingsFragment : BaseFragment(R.layout.fragment_settings) {

    /**
     * Lazy because requireContext only works once the fragment is attached; the first access
     * happens in the setup calls from onViewCreated.
     */
    private val preferences: AppPreferences by lazy {
        AppPreferences.from(requireContext())
    }

    /**
     * Assigned in setupLocationServices. The failure callbacks in requestLocationSettings and
     * onActivityResult uncheck it, so they rely on that setup having run.
     */
    private lateinit var locationServiceSwitch: SwitchMaterial

    /**
     * Scoped to the host activity, so the same SettingsViewModel instance outlives this fragment's
     * view.
     */
    private val viewModel: SettingsViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding result is not kept; all lookups below go through findView.
        FragmentSettingsBinding.bind(view)
        (findView(R.id.toolbar) as Toolbar).setNavigationOnClickListener {
            // Toolbar navigation finishes the whole settings activity rather than popping a
            // fragment.
            requireActivity().finish()
        }
        setupBatterySaver()
        setupDisplayOptions()
        setupExportType()
        setupAnalytics()
        setupLocationServices()
        setupPositionSource()
        hideDeveloperSettings()
        setupRestoreButton()
    }

    fun hideDeveloperSettings() {
        (findView(R.id.developer_settings) as Button).visibility = View.GONE
    }

    fun setupExportType() {
        val gpxCheckbox = findView(R.id.settings_export_type_gpx) as RadioButton
        val kmlCheckbox = findView(R.id.settings_export_type_kml) as RadioButton
        val defaultElevation = resources.getDimensionPixelOffset(R.dimen.button_map_elevation).toFloat()

        // Android calls this for both transitions, so the button that loses its check drops to
        // zero elevation while the newly checked one is raised and saved.
        gpxCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                preferences.exportType = ExportFormat.GPX
                buttonView.elevation = defaultElevation
            } else {
                buttonView.elevation = 0f
            }
        }

        kmlCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                preferences.exportType = ExportFormat.KML
                buttonView.elevation = defaultElevation
            } else {
                buttonView.elevation = 0f
            }
        }
        // The when covers both ExportFormat values. Checking the stored one fires the listener
        // above, which writes the same format back and raises that button.
        when (preferences.exportType) {
            ExportFormat.GPX -> gpxCheckbox.isChecked = true
            ExportFormat.KML -> kmlCheckbox.isChecked = true
        }
    }

    fun setupPositionSource() {
        val radioLastLocation = findView(R.id.settings_radio_button_last) as RadioButton
        val radioGpsLocation = findView(R.id.settings_radio_button_gps) as RadioButton
        val defaultElevation = resources.getDimensionPixelOffset(R.dimen.button_map_elevation).toFloat()

        // The checked state of this pair maps to isLastLocationAtStart: the last-location button
        // stores true and the GPS button stores false.
        radioLastLocation.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                preferences.isLastLocationAtStart = true
                buttonView.elevation = defaultElevation
            } else {
                buttonView.elevation = 0f
            }
        }
        radioGpsLocation.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                preferences.isLastLocationAtStart = false
                buttonView.elevation = defaultElevation
            } else {
                buttonView.elevation = 0f
            }
        }
        if (preferences.isLastLocationAtStart) {
            radioLastLocation.isChecked = true
        } else {
            radioGpsLocation.isChecked = true
        }
    }

    fun setupLocationServices() {
        locationServiceSwitch = findView<View>(R.id.settings_location_services)
            .requireViewById<SwitchMaterial>(R.id.settings_switch)

        // Switching on while the stored flag is off saves nothing yet. It starts the system
        // settings check, and true is stored only after success or an accepted dialog. Every other
        // change is saved directly, including turning it off. Example: stored false, user switches
        // on, the check fails, and the switch is set back to false. That re-enters this listener
        // and stores false.
        locationServiceSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!preferences.usesLocationServices && isChecked) {
                requestLocationSettings()
            } else {
                preferences.setUsesLocationServices(isChecked)
            }
        }
        // With a stored true value, the listener takes the else branch because the flag is already
        // set, so opening the screen never starts a settings check.
        locationServiceSwitch.isChecked = preferences.usesLocationServices
    }

    fun setupDisplayOptions() {
        setupUnits()
        setupCoordinateSystem()

        (findView(R.id.settings_distance_switch) as SwitchMaterial).apply {
            setOnCheckedChangeListener { _, isChecked -> preferences.isDistanceUi = isChecked }
            isChecked = preferences.isDistanceUi
        }

        (findView(R.id.settings_scale_switch) as SwitchMaterial).apply {
            setOnCheckedChangeListener { _, isChecked -> preferences.isScaleUi = isChecked }
            isChecked = preferences.isScaleUi
        }

        setupColorPicker()
    }

    fun setupRestoreButton() {
        (findView(R.id.restore) as Button).setOnClickListener { v ->
            var dialog: AlertDialog? = null

            val bindingDialog = LayoutInflater
                .from(context)
                .inflate(R.layout.dialog_restore_info, null)
            val binding = RestoreDialogBinding.bind(bindingDialog)

            binding.okButton.setOnClickListener {
                // This local value shadows the lazy field but is built from the same context.
                val preferences = AppPreferences.from(requireContext())
                preferences.reset(it.context)

                val repo = TourDatabaseRepository.from(requireContext())
                // The last tour speed stored in the tour database is cleared together with the
                // preferences.
                repo.database.resetLastTourSpeed()
                dialog?.dismiss()
                // The activity is closed instead of reloading the controls, so no switch here
                // keeps showing a value from before the reset.
                activity?.finish()
            }
            binding.cancelButton.setOnClickListener {
                dialog?.dismiss()
            }

            dialog = AlertDialog.Builder(requireContext())
                .setCancelable(true)
                .setView(bindingDialog)
                .show()
        }
    }

    fun setupUnits() {
        val metricUnits = findView(R.id.settings_radio_button_metric) as RadioButton
        val imperialUnits = findView(R.id.settings_radio_button_imperial) as RadioButton
        val defaultElevation = resources.getDimensionPixelOffset(R.dimen.button_map_elevation).toFloat()

        metricUnits.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                preferences.isMetricMode = true
                buttonView.elevation = defaultElevation
            } else {
                buttonView.elevation = 0f
            }
        }
        imperialUnits.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                preferences.isMetricMode = false
                buttonView.elevation = defaultElevation
            } else {
                buttonView.elevation = 0f
            }
        }
        // This mirrors the other radio pairs: checking the stored choice fires its listener, which
        // rewrites isMetricMode and raises that button.
        if (preferences.isMetricMode) {
            metricUnits.isChecked = true
        } else {
            imperialUnits.isChecked = true
        }
    }

    fun setupCoordinateSystem() {
        val lv95 = findView(R.id.settings_radio_button_lv95) as RadioButton
        val wgs84 = findView(R.id.settings_radio_button_wgs84) as RadioButton
        val defaultElevation = resources.getDimensionPixelOffset(R.dimen.button_map_elevation).toFloat()

        lv95.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                preferences.coordinateSystem = CoordinateSystem.LV95
                buttonView.elevation = defaultElevation
            } else {
                buttonView.elevation = 0f
            }
        }
        wgs84.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                preferences.coordinateSystem = CoordinateSystem.WGS84
                buttonView.elevation = defaultElevation
            } else {
                buttonView.elevation = 0f
            }
        }

        // The when covers both CoordinateSystem values; checking one persists it again through its
        // listener.
        when (preferences.coordinateSystem) {
            CoordinateSystem.WGS84 -> wgs84.isChecked = true
            CoordinateSystem.LV95 -> lv95.isChecked = true
        }
    }

    fun setupAnalytics() {
        findView<View>(R.id.settings_analytics)
            .requireViewById<SwitchMaterial>(R.id.settings_switch)
            .apply {
                // One switch drives three things together: the stored preference, analytics
                // tracking and Sentry reporting.
                setOnCheckedChangeListener { _, isChecked ->
                    preferences.setAnalyticsEnabled(isChecked)
                    AnalyticsManager.setTrackingEnabled(isChecked)
                    SentryInitializer.setEnabled(isChecked)
                }
                // A null analytics setting is shown as off, and then no write happens unless the
                // switch actually changes.
                isChecked = preferences.getAnalyticsEnabled() ?: false
            }
    }

    fun setupBatterySaver() {
        findView<View>(R.id.settings_battery_saver)
            .requireViewById<SwitchMaterial>(R.id.settings_switch)
            .apply {
                setOnCheckedChangeListener { _, isChecked ->
                    preferences.setPowerMode(if (isChecked) PowerMode.LOW else PowerMode.NORMAL)
                }
                // The switch compares the stored power mode's location priority with LOW, while
                // toggling stores PowerMode.LOW or PowerMode.NORMAL.
                isChecked = preferences.getPowerMode().priority == LocationPriority.LOW
            }
    }

    fun setupColorPicker() {
        val colorPickerLayout = findView(R.id.settings_color_picker) as FlexboxLayout
        // Existing children are cleared so the layout holds exactly one swatch per available
        // color.
        colorPickerLayout.removeAllViews()

        // Each inflated swatch view maps to its UserColor; lookups below go through the view's
        // generated id or the color string.
        val colorToViewMap = mutableMapOf<View, UserColor>()

        UserColorHelper.availableColors().forEach { color ->
            val itemView = layoutInflater.inflate(
                R.layout.item_color_picker,
                colorPickerLayout,
                false
            )
            // This id finds the swatch inside the inflated item, not the container that shares the
            // same id.
            itemView.requireViewById<View>(R.id.settings_color_picker)
                .apply {
                    // Color.parseColor needs a string such as "#RRGGBB" and throws
                    // IllegalArgumentException for anything it cannot parse.
                    val colorInstance = ColorStateList.valueOf(Color.parseColor(color.color))
                    backgroundTintList = colorInstance
                }
            // A generated id lets SelectionGroup report and select swatches by id.
            itemView.id = View.generateViewId()

            colorToViewMap[itemView] = color
            colorPickerLayout.addView(itemView)
        }

        // This snapshot is taken after every swatch is added, so SelectionGroup manages exactly
        // the views in colorToViewMap.
        val views = colorPickerLayout.children.toMutableList()
        val colorSelection = SelectionGroup(views)
        // The reported id is mapped back to its color by scanning the map; first() throws
        // NoSuchElementException if no swatch has that id.
        colorSelection.setOnSelectionChangedListener { id ->
            val selectedColor = colorToViewMap
                .filter { mapping -> mapping.key.id == id }
                .values
                .first()
            viewModel.setDefaultColor(selectedColor)
        }

        // Collection runs while the fragment is at least started. Each emitted color selects the
        // swatch whose color string is exactly equal, so a differently formatted string would
        // match nothing and first() would throw.
        lifecycleScope.launchWhenStarted {
            viewModel.tourColorFlow.collect { defaultColor ->
                val viewID = colorToViewMap.filter { mapping ->
                    mapping.value.color == defaultColor.color
                }.keys.first().id
                colorSelection.select(viewID)
            }
        }

        // Asks the view model to load the stored default color; the result reaches the collector
        // above through tourColorFlow.
        viewModel.loadTourDefaultColor()
    }

    fun requestLocationSettings() {
        // The request is never used to get locations; it only tells the settings check that high
        // accuracy at a five-second interval is needed.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, LOCATION_INTERVAL_MS)
            .build()
        val settingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .build()

        LocationServices.getSettingsClient(requireContext())
            .checkLocationSettings(settingsRequest)
            .addOnSuccessListener {
                // The device settings already satisfy the request, so the switch's on state is
                // stored.
                preferences.setUsesLocationServices(true)
            }
            .addOnFailureListener { exception ->
                when (exception) {
                    is ResolvableApiException -> {
                        // Location settings are not satisfied, but this can be fixed by showing the user
                        // a dialog.
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        startIntentSenderForResult(exception.resolution.intentSender, 1, null, 0, 0, 0, null)
                    }

                    is ApiException -> {
                        when (exception.statusCode) {
                            // Settings cannot be changed from here, yet the flag is still stored
                            // as on.
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                // Location settings are not satisfied. However, we have no way
                                // to fix the settings so we won't show the dialog.
                                preferences.setUsesLocationServices(true)
                            }

                            else -> {
                                // Unchecking re-enters the switch listener with false, which
                                // stores the flag as off.
                                locationServiceSwitch.isChecked = false
                            }
                        }
                    }

                    else -> {
                        locationServiceSwitch.isChecked = false
                    }
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only code 1, the request code of the location settings dialog, is handled here; other
        // results are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                preferences.setUsesLocationServices(true)
            } else {
                // A declined dialog unchecks the switch, and its listener then stores false.
                locationServiceSwitch.isChecked = false
            }
        }
    }

    companion object {

        /**
         * The canonical class name serves as the fragment tag that SettingsActivity passes to the
         * fragment transaction.
         */
        private val TAG = SettingsFragment::class.java.canonicalName

        fun getTag() = TAG

        fun createInstance() = SettingsFragment()

        /** Update interval of the location request whose settings are checked. */
        private const val LOCATION_INTERVAL_MS = 5_000L
    }
}
