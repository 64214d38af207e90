/*
 * Stores the app's settings and one-time flags in one private SharedPreferences file, each value
 * under a fixed string key kept in the companion. Simple values are saved as booleans, longs,
 * strings, enum names or enum ordinals. The map center, the selected layer descriptions and the
 * layer session lists for each map side are saved as JSON through Moshi adapters that every
 * instance shares. Most readers return a default when a key is missing or holds an unknown value;
 * only the center position, the ETags and an unset analytics choice can come back null. reset
 * clears the file and then writes back a chosen group of values.
 */
package app.storage

import android.content.Context
import androidx.core.content.edit
import app.analytics.AnalyticsManager
import app.analytics.SentryInitializer
import app.ar.math.ArMode
import app.offline.OfflineSearchType
import ch.admin.swisstopo.app.ar.minimap.ArMinimapMode
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import support.SingletonHolder as SettingsKey
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourSortOrder
import ch.admin.swisstopo.app.shared.database.TourSortType
import ch.admin.swisstopo.app.shared.database.TourSorting
import ch.admin.swisstopo.layers.layersettings.LayerSessionSettings
import ch.admin.swisstopo.storage.models.MapLayerDescription
import ch.admin.swisstopo.storage.models.MapPositionAndZoom
import ch.admin.swisstopo.storage.models.MapPositionLegacy
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.ralmetra.gps.shared.gps.GpsMode
import layers.legend.MapSide
import settings.CoordinateSystem
import settings.PowerMode

/**
 * Class to save and load simple values via the SharedPreferences.
 */
class AppPreferences(context: Context) {
    /**
     * The companion hands the constructor reference to SettingsKey and holds the key names and
     * JSON adapters, so all instances share one set of each.
     */
    companion object : SettingsKey<AppPreferences, Context>(::AppPreferences) {
        private const val STORED_SHARED_PREFERENCES = "STORED_SHARED_PREFERENCES"

        private const val KEY_HAS_UNLOCKED_FEATURES = "KEY_HAS_UNLOCKED_FEATURES"
        private const val KEY_TILES_MIGRATION_NEEDED = "KEY_TILES_MIGRATION_NEEDED"
        private const val KEY_ONBOARDING_FINISHED = "KEY_ONBOARDING_FINISHED"
        private const val KEY_AR_ONBOARDING_FINISHED = "KEY_AR_ONBOARDING_FINISHED"
        private const val KEY_VR_ONBOARDING_FINISHED = "KEY_VR_ONBOARDING_FINISHED"
        private const val KEY_3D_ONBOARDING_FINISHED = "KEY_3D_ONBOARDING_FINISHED"
        private const val KEY_SMART_DRAWING_ONBOARDING_FINISHED =
            "KEY_SMART_DRAWING_ONBOARDING_FINISHED"
        private const val KEY_POWER_MODE_ACTIVATE_DIALOG_SHOWN =
            "KEY_POWER_MODE_ACTIVATE_DIALOG_SHOWN"
        private const val KEY_POWER_MODE_DEACTIVATE_DIALOG_SHOWN =
            "KEY_POWER_MODE_DEACTIVATE_DIALOG_SHOWN"
        private const val KEY_POWER_MODE_DIALOG_AUTO_SETTING_ACTIVATE =
            "KEY_POWER_MODE_DIALOG_AUTO_SETTING_ACTIVATE"
        private const val KEY_POWER_MODE_DIALOG_AUTO_SETTING_DEACTIVATE =
            "KEY_POWER_MODE_DIALOG_AUTO_SETTING_DEACTIVATE"
        private const val KEY_SELECTED_BACKGROUND_LAYER = "KEY_SELECTED_BACKGROUND_LAYER"
        private const val KEY_LAST_ETAG_SWISSNAMES_DB = "KEY_LAST_ETAG_SWISSNAMES_DB"
        private const val KEY_LAST_ETAG_ADDRESSES_DB = "KEY_LAST_ETAG_ADDRESSES_DB"
        private const val KEY_SELECTED_MAP_TOPIC = "KEY_SELECTED_MAP_TOPIC"
        /**
         * These three ALPHA keys hold the layer session lists for each map side, as chosen by
         * getSelectedMapTopicKey; they are separate from the topic name saved under
         * KEY_SELECTED_MAP_TOPIC.
         */
        private const val KEY_SELECTED_MAP_TOPIC_ALPHA = "KEY_SELECTED_MAP_TOPIC_ALPHA"
        private const val KEY_SELECTED_MAP_TOPIC_ALPHA_LEFT = "KEY_SELECTED_MAP_TOPIC_ALPHA_LEFT"
        private const val KEY_SELECTED_MAP_TOPIC_ALPHA_RIGHT = "KEY_SELECTED_MAP_TOPIC_ALPHA_RIGHT"
        private const val KEY_SELECTED_MAP_LAYER_DESCRIPTIONS = "KEY_SELECTED_MAP_LAYER_DESCRIPTIONS"
        private const val KEY_MAP_LAYER_DATA_ONBOARDING_FINISHED = "KEY_MAP_LAYER_DATA_ONBOARDING_FINISHED"
        private const val USES_LOCATION_SERVICES = "USES_LOCATION_SERVICES"
        /**
         * Holds a position in the legacy format; only getCenterMapPosition reads it, to migrate
         * it, and it removes the key after a successful conversion.
         */
        private const val KEY_CENTER_MAP_POSITION = "KEY_CENTER_MAP_POSITION"
        /**
         * Holds the current JSON form of MapPositionAndZoom, written only by setCenterMapPosition.
         */
        private const val KEY_CENTER_MAP_POSITION_MAP_SDK = "KEY_CENTER_MAP_POSITION_MAP_SDK"
        private const val KEY_AR_MINIMAP_MODE = "KEY_AR_MINIMAP_MODE"
        private const val KEY_BATTERY_OPTIMIZATION_OPENED = "KEY_BATTERY_OPTIMIZATION_OPENED"
        private const val KEY_TOUR_SORTING = "KEY_TOUR_SORTING"
        private const val KEY_TOUR_SORTING_ORDER = "KEY_TOUR_SORTING_ORDER"
        private const val KEY_LAST_MIGRATION_REQUEST_TIMESTAMP =
            "KEY_LAST_MIGRATION_REQUEST_TIMESTAMP"
        private const val KEY_EXPORT_TYPE = "KEY_EXPORT_TYPE"
        private const val KEY_VIEWED_MESSAGES = "KEY_VIEWED_MESSAGES"
        private const val KEY_SETTINGS_IS_LAST_LOCATION_AT_START =
            "KEY_SETTINGS_IS_LAST_LOCATION_AT_START"
        private const val KEY_SETTINGS_SCALE_UI = "KEY_SETTINGS_SCALE_UI"
        private const val KEY_SETTINGS_METRIC_MODE = "KEY_SETTINGS_METRIC_MODE"
        private const val UPDATE_IGNORED = "UPDATE_IGNORED"
        private const val KEY_SETTINGS_GPS_MODE = "KEY_SETTINGS_GPS_MODE"
        private const val KEY_SETTINGS_POWER_MODE = "KEY_SETTINGS_POWER_MODE"
        private const val KEY_SETTINGS_ANALYTICS_ENABLED = "KEY_SETTINGS_ANALYTICS_ENABLED"
        private const val KEY_CRASH_WITH_BASEMAP = "KEY_CRASH_WITH_BASEMAP"
        private const val KEY_SETTINGS_DISTANCE_UI = "KEY_SETTINGS_DISTANCE_UI"
        private const val KEY_COORDINATE_SYSTEM = "KEY_COORDINATE_SYSTEM"
        private const val KEY_STORE_TILES_ON_SDCARD = "KEY_STORE_TILES_ON_SDCARD"

        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, the gap isMigrationRequestDue requires after the
         * last request.
         */
        private const val ONE_DAY_IN_MILLIS = 86_400_000L

        private val mapPositionAndZoomAdapter =
            Moshi.Builder().build().adapter(MapPositionAndZoom::class.java)

        private val mapPositionLegacyAdapter =
            Moshi.Builder().build().adapter(MapPositionLegacy::class.java)

        /**
         * Set and List need a parameterized type because generic arguments are erased at runtime,
         * so Set::class alone would not tell Moshi the element type.
         */
        private val mapLayerDescriptionSetAdapter =
            Moshi.Builder().build()
                .adapter<Set<MapLayerDescription>>(
                    Types.newParameterizedType(Set::class.java, MapLayerDescription::class.java)
                )

        private val layerSessionSettingsListAdapter =
            Moshi.Builder().build()
                .adapter<List<LayerSessionSettings>>(
                    Types.newParameterizedType(List::class.java, LayerSessionSettings::class.java)
                )
    }

    /**
     * MODE_PRIVATE limits the file to this app; every property and method below reads and writes
     * this single file.
     */
    private val sharedPreferences = context.getSharedPreferences(STORED_SHARED_PREFERENCES, Context.MODE_PRIVATE)

    var isScaleUi: Boolean
        set(enable) = sharedPreferences.edit { putBoolean(KEY_SETTINGS_SCALE_UI, enable) }
        get() = sharedPreferences.getBoolean(KEY_SETTINGS_SCALE_UI, false)

    var isMetricMode: Boolean
        set(isMetricMode) = sharedPreferences.edit { putBoolean(KEY_SETTINGS_METRIC_MODE, isMetricMode) }
        get() = sharedPreferences.getBoolean(KEY_SETTINGS_METRIC_MODE, true)

    var isUpdateIgnored: Boolean
        set(ignore) = sharedPreferences.edit { putBoolean(UPDATE_IGNORED, ignore) }
        get() = sharedPreferences.getBoolean(UPDATE_IGNORED, false)

    /**
     * The default of -1 means no request was ever recorded, and isMigrationRequestDue treats that
     * as long overdue.
     */
    var lastMigrationRequestTimestamp: Long
        set(timestamp) = sharedPreferences.edit {
            putLong(KEY_LAST_MIGRATION_REQUEST_TIMESTAMP, timestamp)
        }
        get() = sharedPreferences.getLong(KEY_LAST_MIGRATION_REQUEST_TIMESTAMP, -1)

    var isStoreTilesOnSdCard: Boolean
        get() = sharedPreferences.getBoolean(KEY_STORE_TILES_ON_SDCARD, false)
        set(storeOnSdCard) = sharedPreferences.edit { putBoolean(KEY_STORE_TILES_ON_SDCARD, storeOnSdCard) }

    /** Whether the offline tiles still wait for their database migration (offered by the offline overview). */
    var migrationNeeded: Boolean
        get() = sharedPreferences.getBoolean(KEY_TILES_MIGRATION_NEEDED, false)
        set(needed) = sharedPreferences.edit { putBoolean(KEY_TILES_MIGRATION_NEEDED, needed) }

    /**
     * Only ever sets a flag to true; apart from the clear inside reset, nothing in this class sets
     * these flags back to false.
     */
    fun markArOnboardingFinished(arMode: ArMode) =
        when (arMode) {
            ArMode.AR -> sharedPreferences.edit { putBoolean(KEY_AR_ONBOARDING_FINISHED, true) }
            ArMode.VR -> sharedPreferences.edit { putBoolean(KEY_VR_ONBOARDING_FINISHED, true) }
            ArMode.MAP_3D -> sharedPreferences.edit { putBoolean(KEY_3D_ONBOARDING_FINISHED, true) }
        }

    /**
     * The layer is stored by enum name rather than ordinal, so reordering the constants keeps the
     * saved choice; a name that no longer matches any constant falls back to LANDESKARTE.
     */
    var selectedBackgroundLayer: BackgroundMapLayer
        set(backgroundLayer) = sharedPreferences.edit {
            putString(KEY_SELECTED_BACKGROUND_LAYER, backgroundLayer.name)
        }
        get() {
            val key = sharedPreferences.getString(KEY_SELECTED_BACKGROUND_LAYER, null)
            return key
                ?.let { name -> BackgroundMapLayer.values().find { it.name == name } }
                ?: BackgroundMapLayer.LANDESKARTE
        }

    /**
     * Rejects NaN, positive infinity and negative infinity; zero and negative numbers count as
     * finite.
     */
    fun isFiniteValue(value: Double): Boolean = !value.isNaN() && !value.isInfinite()

    fun setCenterMapPosition(mapPosition: MapPositionAndZoom) {
        // If any coordinate or the zoom is not finite, nothing is written and the previously
        // stored position stays, since standard JSON cannot represent NaN or infinity.
        if (
            isFiniteValue(mapPosition.epsg2056X) &&
            isFiniteValue(mapPosition.epsg2056Y) &&
            isFiniteValue(mapPosition.zoom)
        ) {
            val centerMapPositionJson = mapPositionAndZoomAdapter.toJson(mapPosition)
            sharedPreferences.edit { putString(KEY_CENTER_MAP_POSITION_MAP_SDK, centerMapPositionJson) }
        }
    }

    /**
     * Method that returns the last center map position saved in the SharedPreferences.
     *
     * @param context current context
     * @return the last center map position saved in the shared preferences, null otherwise
     */
    fun getCenterMapPosition(context: Context): MapPositionAndZoom? {
        // Migrate a position stored in the legacy format
        if (sharedPreferences.contains(KEY_CENTER_MAP_POSITION)) {
            // Conversion needs a Context, which toMapPositionAndZoom receives. On success the
            // legacy entry is removed, so later calls read only the newer key.
            sharedPreferences.getString(KEY_CENTER_MAP_POSITION, null)?.let { json ->
                val mapPosition = mapPositionLegacyAdapter.fromJson(json)
                    ?.toMapPositionAndZoom(context)
                if (mapPosition != null) {
                    sharedPreferences.edit { remove(KEY_CENTER_MAP_POSITION) }
                    return mapPosition
                }
            }
            // While the legacy key exists but cannot be read or converted, this returns null
            // without reading the newer key, and the legacy entry stays in place.
            return null
        }

        // Returns null when no position has been saved under the newer key.
        return sharedPreferences.getString(KEY_CENTER_MAP_POSITION_MAP_SDK, null)
            ?.let { json -> mapPositionAndZoomAdapter.fromJson(json) }
    }

    /**
     * Each map side keeps its own list under the key from getSelectedMapTopicKey; a missing entry,
     * or JSON that decodes to null, gives an empty list.
     */
    fun getLayerSessionSettings(
        mapSide: MapSide
    ): List<LayerSessionSettings> =
        sharedPreferences.getString(getSelectedMapTopicKey(mapSide), null)
            ?.let { json -> layerSessionSettingsListAdapter.fromJson(json) }
            ?: emptyList()

    /**
     * Replaces the whole list for that side. An empty list is still written, as "[]", so the key
     * exists afterwards and isLayerSessionSettingsAvailable reports true for SINGLE.
     */
    fun setLayerSessionSettings(mapSide: MapSide, layerSessionSettings: List<LayerSessionSettings>) {
        sharedPreferences.edit {
            putString(
                getSelectedMapTopicKey(mapSide),
                layerSessionSettingsListAdapter.toJson(layerSessionSettings)
            )
        }
    }

    fun setMapLayerDataOnboardingFinished() = sharedPreferences.edit {
        putBoolean(KEY_MAP_LAYER_DATA_ONBOARDING_FINISHED, true)
    }

    val isMapLayerDataOnboardingFinished: Boolean
        get() = sharedPreferences.getBoolean(KEY_MAP_LAYER_DATA_ONBOARDING_FINISHED, false)

    /**
     * Gives SINGLE, LEFT and RIGHT three different keys so the three sides never overwrite each
     * other's layer sessions.
     */
    fun getSelectedMapTopicKey(
        selectedMapSide: MapSide
    ): String = when (selectedMapSide) {
        MapSide.SINGLE -> KEY_SELECTED_MAP_TOPIC_ALPHA
        MapSide.LEFT -> KEY_SELECTED_MAP_TOPIC_ALPHA_LEFT
        MapSide.RIGHT -> KEY_SELECTED_MAP_TOPIC_ALPHA_RIGHT
    }

    /**
     * The set is written as one JSON array, replacing any earlier set completely.
     */
    fun setSelectedMapLayerDescriptions(mapLayers: Set<MapLayerDescription>) = sharedPreferences.edit {
        putString(KEY_SELECTED_MAP_LAYER_DESCRIPTIONS, mapLayerDescriptionSetAdapter.toJson(mapLayers))
    }

    /**
     * A missing key, or JSON that decodes to null, gives an empty set.
     */
    fun getSelectedMapLayerDescriptions(): Set<MapLayerDescription> =
        sharedPreferences
            .getString(KEY_SELECTED_MAP_LAYER_DESCRIPTIONS, null)
            ?.let { json -> mapLayerDescriptionSetAdapter.fromJson(json) }
            ?: emptySet()

    fun setSelectedMapTopic(mapTopic: MapTopic) = sharedPreferences.edit {
        putString(KEY_SELECTED_MAP_TOPIC, mapTopic.name)
    }

    /**
     * Like the background layer, the topic is stored by name; a missing or unknown name gives
     * ALLGEMEIN.
     */
    fun getSelectedMapTopic(): MapTopic {
        val key = sharedPreferences.getString(KEY_SELECTED_MAP_TOPIC, null)
        return key
            ?.let { name -> MapTopic.entries.find { it.name == name } }
            ?: MapTopic.ALLGEMEIN
    }

    fun setOnboardingFinished() = sharedPreferences.edit { putBoolean(KEY_ONBOARDING_FINISHED, true) }

    fun isOnboardingFinished(): Boolean = sharedPreferences.getBoolean(KEY_ONBOARDING_FINISHED, false)

    /**
     * Writes the smart drawing onboarding key, which isGarroVanOnboardingFinished below reads.
     */
    fun setGarroVanOnboardingFinished() = sharedPreferences.edit {
        putBoolean(KEY_SMART_DRAWING_ONBOARDING_FINISHED, true)
    }

    val isGarroVanOnboardingFinished: Boolean
        get() = sharedPreferences.getBoolean(KEY_SMART_DRAWING_ONBOARDING_FINISHED, false)

    /**
     * Stored by ordinal, so inserting or reordering GpsMode constants changes which mode an
     * already stored number stands for.
     */
    fun setGpsMode(gpsMode: GpsMode) = sharedPreferences.edit {
        putInt(KEY_SETTINGS_GPS_MODE, gpsMode.ordinal)
    }

    /**
     * Both the default 0 and any index past the last constant give the first mode; for example, a
     * stored 4 with three modes returns modes[0].
     */
    fun getGpsMode(): GpsMode = sharedPreferences.getInt(KEY_SETTINGS_GPS_MODE, 0).let { index ->
        val modes = GpsMode.values()
        if (index < modes.size) modes[index] else modes[0]
    }

    /**
     * Uses the same ordinal scheme and the same rule about reordering constants as the GPS mode.
     */
    fun setPowerMode(powerMode: PowerMode) = sharedPreferences.edit {
        putInt(KEY_SETTINGS_POWER_MODE, powerMode.ordinal)
    }

    /**
     * An out-of-range stored index falls back to the first PowerMode, the same way as for the GPS
     * mode.
     */
    fun getPowerMode(): PowerMode = sharedPreferences.getInt(KEY_SETTINGS_POWER_MODE, 0).let { index ->
        val modes = PowerMode.values()
        if (index < modes.size) modes[index] else modes[0]
    }

    /**
     * If the "shown" flag was never written, the result falls back to the auto-setting flag. For
     * example, "shown" absent and auto-setting true gives true, while "shown" written as false
     * gives false whatever the auto-setting is.
     */
    fun isPowerModeActivateDialogShown(): Boolean {
        val defaultValue = sharedPreferences.getBoolean(KEY_POWER_MODE_DIALOG_AUTO_SETTING_ACTIVATE, false)
        return sharedPreferences.getBoolean(KEY_POWER_MODE_ACTIVATE_DIALOG_SHOWN, defaultValue)
    }

    fun setPowerModeActivateDialogShown(shown: Boolean) = sharedPreferences.edit {
        putBoolean(KEY_POWER_MODE_ACTIVATE_DIALOG_SHOWN, shown)
    }

    /**
     * Uses the same fallback as the activate variant, but with the deactivate pair of keys.
     */
    fun isPowerModeDeactivateDialogShown(): Boolean {
        val defaultValue = sharedPreferences.getBoolean(KEY_POWER_MODE_DIALOG_AUTO_SETTING_DEACTIVATE, false)
        return sharedPreferences.getBoolean(KEY_POWER_MODE_DEACTIVATE_DIALOG_SHOWN, defaultValue)
    }

    fun setPowerModeDeactivateDialogShown(shown: Boolean) = sharedPreferences.edit {
        putBoolean(KEY_POWER_MODE_DEACTIVATE_DIALOG_SHOWN, shown)
    }

    /**
     * Each mode reads its own flag with default false, and these match the keys that
     * markArOnboardingFinished writes.
     */
    fun isArOnboardingFinished(
        arMode: ArMode
    ): Boolean = when (arMode) {
        ArMode.AR -> sharedPreferences.getBoolean(KEY_AR_ONBOARDING_FINISHED, false)
        ArMode.VR -> sharedPreferences.getBoolean(KEY_VR_ONBOARDING_FINISHED, false)
        ArMode.MAP_3D -> sharedPreferences.getBoolean(KEY_3D_ONBOARDING_FINISHED, false)
    }

    /**
     * Passing a null etag to putString removes the key, so getEtag then returns null for that
     * type.
     */
    fun setEtag(type: OfflineSearchType, etag: String?) {
        when (type) {
            OfflineSearchType.SWISSNAMES -> sharedPreferences.edit { putString(KEY_LAST_ETAG_SWISSNAMES_DB, etag) }
            OfflineSearchType.ADDRESSES -> sharedPreferences.edit { putString(KEY_LAST_ETAG_ADDRESSES_DB, etag) }
        }
    }

    /**
     * Each offline search type keeps its own ETag, and the result is null when none is stored.
     */
    fun getEtag(type: OfflineSearchType): String? {
        return when (type) {
            OfflineSearchType.SWISSNAMES -> sharedPreferences.getString(KEY_LAST_ETAG_SWISSNAMES_DB, null)
            OfflineSearchType.ADDRESSES -> sharedPreferences.getString(KEY_LAST_ETAG_ADDRESSES_DB, null)
        }
    }

    /**
     * Returns one of three results: null means no choice was ever saved, which contains() tells
     * apart from an explicitly saved false.
     */
    fun getAnalyticsEnabled(): Boolean? {
        return if (sharedPreferences.contains(KEY_SETTINGS_ANALYTICS_ENABLED)) {
            sharedPreferences.getBoolean(KEY_SETTINGS_ANALYTICS_ENABLED, false)
        } else {
            null
        }
    }

    fun setAnalyticsEnabled(enable: Boolean): Unit =
        sharedPreferences.edit { putBoolean(KEY_SETTINGS_ANALYTICS_ENABLED, enable) }

    /**
     * Uses the same ordinal fallback as the GPS mode: a default of 0, and the first constant for
     * any stored index past the end.
     */
    var arMinimapMode: ArMinimapMode
        get() {
            val index = sharedPreferences.getInt(KEY_AR_MINIMAP_MODE, 0)
            val modes = ArMinimapMode.values()
            return if (index < modes.size) modes[index] else modes[0]
        }
        set(mode) = sharedPreferences.edit { putInt(KEY_AR_MINIMAP_MODE, mode.ordinal) }

    var isBatteryOptimizationOpened: Boolean
        get() = sharedPreferences.getBoolean(KEY_BATTERY_OPTIMIZATION_OPENED, false)
        set(opened) = sharedPreferences.edit { putBoolean(KEY_BATTERY_OPTIMIZATION_OPENED, opened) }

    /**
     * Example: with the timestamp unset (-1), now minus -1 is far above 86,400,000, so a request
     * is due. A timestamp from one hour ago gives 3,600,000, which is less than 86,400,000, so it
     * is not due.
     */
    val isMigrationRequestDue: Boolean
        get() = System.currentTimeMillis() - lastMigrationRequestTimestamp >= ONE_DAY_IN_MILLIS

    /**
     * Values that should survive must be read before the clear, because the clear removes every
     * key. Afterwards, tracking and the crash-reporting initializer are switched off and the main
     * onboarding is marked finished.
     */
    fun reset(context: Context) {
        val isStoreTilesOnSdCard = isStoreTilesOnSdCard
        // Reading the position first also runs the legacy migration, so a legacy position is
        // written under the newer key by setCenterMapPosition further down.
        val mapPositionAndZoom = getCenterMapPosition(context)
        val isUpdateIgnored = isUpdateIgnored
        val lastMigrationRequestTimestamp = lastMigrationRequestTimestamp
        val hasArOnboarded = isArOnboardingFinished(ArMode.AR)
        val hasVrOnboarded = isArOnboardingFinished(ArMode.VR)
        val has3dOnboarded = isArOnboardingFinished(ArMode.MAP_3D)
        val hasUnlockedFeatures = hasUnlockedFeatures
        // Each setter that follows opens its own edit, so those writes land after the clear has
        // run.
        sharedPreferences.edit { clear() }
        // The clear also removed the analytics key, so getAnalyticsEnabled returns null again
        // after a reset.
        AnalyticsManager.setTrackingEnabled(false)
        SentryInitializer.setEnabled(false)
        this.isStoreTilesOnSdCard = isStoreTilesOnSdCard
        // The main onboarding is marked finished in every case, even if it was not finished before
        // the reset.
        setOnboardingFinished()
        mapPositionAndZoom?.let { setCenterMapPosition(it) }
        this.isUpdateIgnored = isUpdateIgnored
        this.lastMigrationRequestTimestamp = lastMigrationRequestTimestamp
        // Only true flags are written back; false ones stay absent, and an absent flag reads as
        // false.
        if (hasArOnboarded) {
            markArOnboardingFinished(ArMode.AR)
        }
        if (hasVrOnboarded) {
            markArOnboardingFinished(ArMode.VR)
        }
        if (has3dOnboarded) {
            markArOnboardingFinished(ArMode.MAP_3D)
        }
        this.hasUnlockedFeatures = hasUnlockedFeatures
    }

    var isCrashWithBasemap: Boolean
        get() = sharedPreferences.getBoolean(KEY_CRASH_WITH_BASEMAP, false)
        set(isCrashWithBasemap) {
            sharedPreferences.edit { putBoolean(KEY_CRASH_WITH_BASEMAP, isCrashWithBasemap) }
        }

    /**
     * Defaults to true until a false value is saved.
     */
    var isDistanceUi: Boolean
        get() = sharedPreferences.getBoolean(KEY_SETTINGS_DISTANCE_UI, true)
        set(enable) = sharedPreferences.edit { putBoolean(KEY_SETTINGS_DISTANCE_UI, enable) }

    /**
     * Uses the same ordinal fallback as the other enum settings: any stored index past the end
     * gives the first system.
     */
    var coordinateSystem: CoordinateSystem
        get() {
            val index = sharedPreferences.getInt(KEY_COORDINATE_SYSTEM, 0)
            val systems = CoordinateSystem.values()
            return if (index < systems.size) systems[index] else systems[0]
        }
        set(system) = sharedPreferences.edit { putInt(KEY_COORDINATE_SYSTEM, system.ordinal) }

    /**
     * Type and order are written in one edit block, so they are applied together.
     */
    fun setTourSorting(tourSorting: TourSorting) {
        sharedPreferences.edit {
            putInt(KEY_TOUR_SORTING, tourSorting.type.ordinal)
            putInt(KEY_TOUR_SORTING_ORDER, tourSorting.order.ordinal)
        }
    }

    /**
     * The default of -1 lies outside every indices range, so a missing key takes the else branch
     * and gives LAST_MODIFIED.
     */
    fun getTourSorting(): TourSorting {
        val type = sharedPreferences.getInt(KEY_TOUR_SORTING, -1).let { index ->
            when (index) {
                in TourSortType.values().indices -> TourSortType.values()[index]
                else -> TourSortType.LAST_MODIFIED
            }
        }

        // A missing or out-of-range order is taken from TourDatabase.standardOrder for the type
        // already resolved, which is why the type is read first.
        val order = sharedPreferences.getInt(KEY_TOUR_SORTING_ORDER, -1).let { index ->
            when (index) {
                in TourSortOrder.values().indices -> TourSortOrder.values()[index]
                else -> TourDatabase.standardOrder(type)
            }
        }

        // The constructor receives the order first and then the type.
        return TourSorting(order, type)
    }

    /**
     * When no format is saved, GPX is used; the format is stored by its enum name.
     */
    var exportType: ExportFormat
        get() = ExportFormat.valueOf(sharedPreferences.getString(KEY_EXPORT_TYPE, "GPX")
            ?: "GPX")
        set(geoDataFileType) = sharedPreferences.edit { putString(KEY_EXPORT_TYPE, geoDataFileType.name) }

    /**
     * Assign a new set rather than changing the one the getter returned, so that the change is
     * actually written through the setter.
     */
    var viewedMessages: Set<String>
        get() = sharedPreferences.getStringSet(KEY_VIEWED_MESSAGES, setOf()) ?: setOf()
        set(viewedMessages) = sharedPreferences.edit { putStringSet(KEY_VIEWED_MESSAGES, viewedMessages) }

    var hasUnlockedFeatures: Boolean
        get() = sharedPreferences.getBoolean(KEY_HAS_UNLOCKED_FEATURES, false)
        set(unlocked) = sharedPreferences.edit { putBoolean(KEY_HAS_UNLOCKED_FEATURES, unlocked) }

    /**
     * Defaults to true until setUsesLocationServices saves false.
     */
    val usesLocationServices: Boolean
        get() = sharedPreferences.getBoolean(USES_LOCATION_SERVICES, true)

    fun setUsesLocationServices(isUsingLocationServices: Boolean) = sharedPreferences.edit {
        putBoolean(USES_LOCATION_SERVICES, isUsingLocationServices)
    }

    /**
     * Defaults to true, so the last location is used at start until the user saves false.
     */
    var isLastLocationAtStart: Boolean
        get() = sharedPreferences.getBoolean(KEY_SETTINGS_IS_LAST_LOCATION_AT_START, true)
        set(isLastPos) = sharedPreferences.edit {
            putBoolean(KEY_SETTINGS_IS_LAST_LOCATION_AT_START, isLastPos)
        }

    /** Whether layer sessions were stored for the single map. */
    fun isLayerSessionSettingsAvailable(): Boolean =
        sharedPreferences.contains(getSelectedMapTopicKey(MapSide.SINGLE))
}
