/*
 * Screen for choosing which map layers and background maps to include in an offline tour. onCreate
 * builds a two-section grid from the topic settings, with checkboxes seeded from the ViewModel,
 * which in turn is filled from the launching intent on first creation only. Each toggle recomputes
 * the full selection from the adapter items and stores it in the ViewModel. Leaving through back
 * or toolbar navigation returns both selections under the same extra keys the screen was started
 * with.
 */
package ch.admin.swisstopo.offline

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BackAwareActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.layers.layersettings.TopicSettings
import ch.admin.swisstopo.views.layoutmanager.GridAutofitLayoutManager
import app.recyclerview.headers.HeaderListItem
import layers.list.MapBackgroundCheckBoxListItem
import layers.list.MapBackgroundListItem
import layers.list.OptionSectionOptionListItem
import layers.list.SpacerListItem
import recycler.ListItem
import app.sections.SectionAdapter
import app.storage.AppPreferences
import app.offline.OfflineViewModel

class OfflineTourAddLayerActivity : BackAwareActivity() {

    /**
     * viewModels() keeps this instance across configuration changes, so selections survive
     * recreation of the activity.
     */
    private val viewModel: OfflineViewModel by viewModels()

    private lateinit var sectionedRecyclerViewAdapter: SectionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_offline_tour_add_layer)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationOnClickListener(::onNavigationClick)

        val recyclerview = findViewById<RecyclerView>(R.id.add_layers_recyclerview)!!
        // The adapter is created with two sections: index 0 for background maps and index 1 for
        // map layers.
        sectionedRecyclerViewAdapter = SectionAdapter(this, 2)

        val optionWidth = resources.getDimensionPixelSize(R.dimen.layers_mapbackground_option_width)
        // Grid columns are derived from the screen width and this option width, so spanCount
        // varies by device.
        val layoutManager = GridAutofitLayoutManager(this, optionWidth)
        // Background map items take one cell each; every other item fills the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Reads layoutManager.spanCount on every call, so full-row items follow the current
            // column count.
            override fun getSpanSize(position: Int): Int =
                when (sectionedRecyclerViewAdapter.getItem(position)) {
                    is MapBackgroundListItem -> 1
                    else -> layoutManager.spanCount
                }
        }

        recyclerview.layoutManager = layoutManager
        recyclerview.adapter = sectionedRecyclerViewAdapter

        // Unlocked features select the OFFLINE_SPEZIAL topic, which changes which layers and
        // backgrounds are offered.
        val topicSettings = when (AppPreferences.getInstance(toolbar.context).hasUnlockedFeatures) {
            true -> TopicSettings(MapLayerSettingsFactory.mapLayerSettings(MapTopic.OFFLINE_SPEZIAL))
            else -> TopicSettings(MapLayerSettingsFactory.mapLayerSettings(MapTopic.OFFLINE))
        }
        // isLoading marks that the ViewModel is already filled: the intent is read only on first
        // creation, so after recreation the user's edits are not overwritten by the original
        // extras.
        if (!viewModel.isLoading) {
            viewModel.selectedTours =
                intent.getStringArrayListExtra("SELECTED_MAP_LAYERS").orEmpty().toCollection(ArrayList())
            viewModel.offlineItems =
                intent.getStringArrayListExtra("SELECTED_BACKGROUND_LAYERS").orEmpty().toCollection(ArrayList())
            viewModel.isLoading = true
        }
        // The calls can run in either order because each one fills its own section index.
        addLayerSections(topicSettings)
        addBackgroundSection(topicSettings)
    }

    private fun onNavigationClick(view: View) = onBackPressed()

    /**
     * Both lists are built from the current checkbox states, and the result is always RESULT_OK,
     * even if nothing changed.
     */
    override fun onBackPressed() {
        val data = Intent()
        data.putStringArrayListExtra("SELECTED_BACKGROUND_LAYERS", selectedBackgroundLayers.toCollection(ArrayList()))
        data.putStringArrayListExtra("SELECTED_MAP_LAYERS", selectedMapLayers.toCollection(ArrayList()))
        setResult(Activity.RESULT_OK, data)
        super.onBackPressed()
    }

    private fun onBackgroundLayerToggled(isChecked: Boolean) {
        // isChecked is not used; the whole background selection is rebuilt from all checkbox
        // items.
        viewModel.offlineItems = selectedBackgroundLayers.toCollection(ArrayList())
    }

    private fun onMapLayerToggled(isChecked: Boolean, opacity: Float) {
        // The same applies here: isChecked and opacity are not used, and the map layer list is
        // rebuilt from every checked option.
        viewModel.selectedTours = selectedMapLayers.toCollection(ArrayList())
    }

    /**
     * Returns layer names, the same strings the ViewModel stores and the result intent returns.
     */
    private val selectedMapLayers: List<String>
        get() {
            return sectionedRecyclerViewAdapter.items
                .filterIsInstance<OptionSectionOptionListItem>()
                .filter { it.isChecked }
                .map { it.mapLayerEntry.layer.name }
        }


    /**
     * Returns background names, matched against viewModel.offlineItems when checkboxes are
     * rebuilt.
     */
    private val selectedBackgroundLayers: List<String>
        get() {
            return sectionedRecyclerViewAdapter.items
                .filterIsInstance<MapBackgroundCheckBoxListItem>()
                .filter { it.isChecked }
                .map { it.mapBackground.name }
        }


    private fun addBackgroundSection(topicSettings: TopicSettings) {
        val items = mutableListOf<ListItem>(HeaderListItem(R.string.layer_settings_background_title))
        // PLACEHOLDER backgrounds are left out, so they can never be selected or returned.
        items += topicSettings.backgroundLayers
            .filterNot { it.layer == BackgroundMapLayer.PLACEHOLDER }
            .map { layerSetting ->
                MapBackgroundCheckBoxListItem(
                    mapBackground = layerSetting.layer,
                    isChecked = viewModel.offlineItems.contains(layerSetting.layer.name),
                    onCheckedChangeListener = { isChecked ->
                        onBackgroundLayerToggled(isChecked)
                    }
                )
            }
        sectionedRecyclerViewAdapter.setSectionItems(0, items)
    }

    private fun addLayerSections(topicSettings: TopicSettings) {
        val sections = topicSettings.layerSections.flatMap { section ->
            val titleResId = resources.getIdentifier(section.titleKey, "string", packageName)
            val header = listOf(
                SpacerListItem(titleResId),
                HeaderListItem(titleResId),
            )
            val layers = section.mapLayers.map { mapLayerSetting ->
                OptionSectionOptionListItem(
                    mapLayerEntry = mapLayerSetting,
                    isChecked = viewModel.selectedTours.contains(mapLayerSetting.layer.name),
                    onCheckedChangeListener = { isChecked: Boolean, opacity: Float ->
                        onMapLayerToggled(isChecked, opacity)
                    },
                )
            }
            // Each section contributes a spacer, a header and its layer options, all flattened
            // into one list for section 1.
            header + layers
        }

        sectionedRecyclerViewAdapter.setSectionItems(1, sections)
    }

    companion object {
        /**
         * Canonical class name, which is null for anonymous or local classes but not for this
         * top-level class.
         */
        val TAG = OfflineTourAddLayerActivity::class.java.canonicalName
    }
}
