/*
 * Shows a bottom sheet where the user picks a map topic, a background map and overlay layers for
 * one map side: single, or the left or right side of the split view. The side comes from the
 * arguments and is stored on layersViewModel in onCreate. onViewCreated then seeds layersViewModel
 * from drawerViewModel's current topic and background for that side. Next it builds a horizontal
 * topic list and one SectionAdapter grid holding two sections: backgrounds and overlays.
 * Selections flow to drawerViewModel. Changes to the topic settings, to the drawer's LiveData for
 * this side and to the aviation timestamp flow each rebuild the matching section.
 * mapViewModel.flag is false from onCreate until onDestroyView.
 */
package layers.legend

import adapter.BaseItemListAdapter
import adapter.ListItem
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.extensions.dpToPx
import app.extensions.scrollToCenter
import app.mapping.topics
import app.retrofit.cron.ResourceState
import app.sections.SectionAdapter
import app.storage.AppPreferences
import app.util.collectWhenStarted
import wellenia.WelleniaLayers
import wellenia.AviationTimestampViewModel
import wellenia.AviationTimestamps
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.layers.layersettings.TopicSettings
import ch.admin.swisstopo.storage.models.MapLayerDescription
import ch.admin.swisstopo.views.layoutmanager.GridAutofitLayoutManager
import app.ui.FlagViewModel
import poi.PoiCategoryResultsBottomSheetFragment
import layers.list.MapBackgroundListItem
import layers.list.MapTopicListItem
import layers.list.OptionSectionOptionListItem
import layers.list.SpacerListItem
import app.recyclerview.headers.HeaderListItem

class LayersBottomSheetFragment : BottomSheetFragment(R.layout.fragment_layers_bottom_sheet) {

    /**
     * Created in setupBackgroundList before any observer is registered, so both update methods can
     * rely on it being initialized.
     */
    private lateinit var mapOptionsAdapter: SectionAdapter

    /**
     * Section index of the background items; overlay items go to section 1, passed through
     * spanCount in updateMapLayers.
     */
    private var sectionPosition = 0

    private val mapViewModel by activityViewModels<FlagViewModel>()
    private val layersViewModel: LayerSettingsViewModel by viewModels()
    private val timestampViewModel: AviationTimestampViewModel by activityViewModels()

    /**
     * Starts fully open at 1.0 and is overwritten by setSheetHeightRatio; it is returned as the
     * half-expanded ratio.
     */
    private var sheetSlideOffset: Float = 1.0f
    private val hideable: Boolean = true
    private val spanCount = 1
    /**
     * Returned unchanged by getCollapsedState.
     */
    private val peekHeight = 6

    override val hasCloseButton: Boolean
        get() = hideable

    /**
     * Returns null while either the content holder top or the topics list cannot be resolved; for
     * example, a top of 40 px and a list bottom of 120 px give 160 px.
     */
    override fun getBasePeekHeight(): Int? {
            // Peek height reaches from the top of the sheet to the bottom of the topics row
            val headerHeight: Int = getContentHolderTop() ?: return null
            val topicRow = findView<View>(R.id.layers_maptopics_list) ?: return null
            return headerHeight + topicRow.bottom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument, or one that is not a MapSide, falls back to SINGLE.
        val side = arguments?.getSerializable(ARG_KEY_SIDE) as? MapSide ?: MapSide.SINGLE
        layersViewModel.currentMapSide = side
        // Held false while this sheet exists; onDestroyView sets it back to true.
        mapViewModel.flag.value = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the lists are built, so the view model holds this side's topic and
        // background before any observer attaches.
        initViewModelState()
        setupTopicsList()
        setupBackgroundList()
        updateTitle()
    }

    private fun initViewModelState() {
        drawerViewModel.initLayerState()
        layersViewModel.initialize(
            drawerViewModel.mapTopicOf(layersViewModel.currentMapSide),
            drawerViewModel.backgroundLayerOf(layersViewModel.currentMapSide)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapViewModel.flag.value = true
    }

    fun showLayerDetails(layerIds: String?, lastUpdateLayerId: String? = null) {
        // Either id may be null alone; the legend sheet is only skipped when both are null.
        if (layerIds == null && lastUpdateLayerId == null) {
            return
        }
        val fragment = LayerLegendBottomSheetFragment.newInstance(layerIds, lastUpdateLayerId)
        fragment.showSheet(parentFragmentManager)
    }

    /**
     * Rebuilds section 0 as a header plus one row per allowed background. The row matching
     * selectedBackgroundMapLayer is marked selected. Clicking a row updates drawerViewModel first
     * and layersViewModel second. A legend callback is attached only when the layer has a legend
     * id.
     */
    private fun updateBackgroundLayers(topicSettings: TopicSettings, selectedBackgroundMapLayer: BackgroundMapLayer) {
        val items = mutableListOf<ListItem>()
        items.add(HeaderListItem(R.string.layer_settings_background_title))

        val otherSideBackground = drawerViewModel.backgroundLayerOf(layersViewModel.getOtherMapSide())
        // In split view, a Zeitreise background on the other side hides both Zeitreise options
        // here. For example, LEFT with the right side on ZEITREISE drops ZEITREISE and
        // ZEITREISE_LUFTBILDER. SINGLE always keeps them; PLACEHOLDER is always dropped.
        val isOtherSideZeitreise = otherSideBackground == BackgroundMapLayer.ZEITREISE || otherSideBackground == BackgroundMapLayer.ZEITREISE_LUFTBILDER

        val backgroundOptions = topicSettings.backgroundLayers
            .filter { setting ->
                val isZreise = setting.layer == BackgroundMapLayer.ZEITREISE || setting.layer == BackgroundMapLayer.ZEITREISE_LUFTBILDER
                // hide the placeholder and disable zeitreisen if other side has it enabled
                setting.layer != BackgroundMapLayer.PLACEHOLDER &&
                        (layersViewModel.currentMapSide == MapSide.SINGLE || !isOtherSideZeitreise || !isZreise)
            }
            .map { setting ->
                val currentLayer = setting.layer
                val legendId = MapLayerSettingsFactory.backgroundLegendId(currentLayer)
                MapBackgroundListItem(currentLayer, currentLayer == selectedBackgroundMapLayer, { layer ->
                    drawerViewModel.setBackgroundMapLayer(layer, layersViewModel.currentMapSide)
                    layersViewModel.selectBackgroundLayer(layer)
                }, if (legendId != null) { { showLayerDetails(legendId) } } else null)
            }
        items.addAll(backgroundOptions)
        mapOptionsAdapter.setSectionItems(sectionPosition, items)
    }

    /**
     * Rebuilds the overlay section. Each layer section contributes a spacer and a header, followed
     * by one row per layer. A row is checked when its layer is in activeMapLayerDescs. Its alpha
     * comes from the active description, falling back to the setting's default.
     */
    private fun updateMapLayers(topicSettings: TopicSettings, activeMapLayerDescs: Set<MapLayerDescription>, aviationTimestamps: ResourceState<out Map<String, AviationTimestamps>>?) {
        // Alpha sliders appear only when the topic allows them and the sheet edits the single map,
        // not a split side.
        val showSetting = topicSettings.showAlphaControls && layersViewModel.currentMapSide == MapSide.SINGLE
        val currentTopic = layersViewModel.selectedTopicLiveData.value
        val isAviation = currentTopic == MapTopic.WELLENIA || currentTopic == MapTopic.WELLENIA_SPEZIAL || currentTopic == MapTopic.WELLENIA_LUFTWAFFE

        // Keyed by layer; if two descriptions share a layer, the later one wins.
        val activeMapLayerAlpha = activeMapLayerDescs.associate { layer -> layer.mapLayer to layer }
        val categorizedSettings = topicSettings.layerSections.map { category ->
            val categoryText = category.titleKey.let { key ->
                val resId = requireContext().resources.getIdentifier(key, "string", requireContext().packageName)
                resId
            }
            val categoryEntries = mutableListOf<ListItem>()
            categoryEntries.add(SpacerListItem(categoryText))
            categoryEntries.add(HeaderListItem(categoryText))

            val categoryOptions = category.mapLayers.map { layerSetting ->
                val currentLayer = layerSetting.layer
                val legendId = MapLayerSettingsFactory.legendId(currentLayer)
                val aviationLayerBodId = MapLayerSettingsFactory.welleniaLayerBodId(currentLayer)
                OptionSectionOptionListItem(
                    layerSetting,
                    activeMapLayerAlpha.contains(currentLayer),
                    { isSelected, alpha ->
                        val layerDesc = MapLayerDescription(currentLayer, alpha)
                        // Toggling a layer updates the drawer, then the stored setting, then asks
                        // for timestamps to be reloaded for the new layer set.
                        if (isSelected) {
                            drawerViewModel.addMapLayer(layerDesc, layersViewModel.currentMapSide)
                        } else {
                            drawerViewModel.removeMapLayer(layerDesc, layersViewModel.currentMapSide)
                        }
                        layersViewModel.updateLayerSetting(currentLayer, alpha, isSelected)
                        timestampViewModel.reloadLayers()
                    },
                    if (legendId == null && aviationLayerBodId == null) null else {
                        { showLayerDetails(legendId, aviationLayerBodId) }
                    },
                    activeMapLayerAlpha[currentLayer]?.alpha ?: layerSetting.alpha,
                    if (showSetting) {
                        { alpha, isActive ->
                            drawerViewModel.triggerMapEvent {
                                val layerCache = overlayHandler
                                // The alpha callback only exists on the SINGLE side, so this flag
                                // is always true here.
                                layerCache.setAlpha(currentLayer, alpha, layersViewModel.currentMapSide != MapSide.LEFT)
                            }
                            // For an inactive layer the new alpha only reaches the map's overlay
                            // handler and is neither stored nor sent to the drawer.
                            if (isActive) {
                                layersViewModel.updateLayerSetting(currentLayer, alpha, true)
                                drawerViewModel.setMapLayerAlpha(currentLayer, alpha, layersViewModel.currentMapSide)
                            }
                        }
                    } else {
                        null
                    },
                    if (isAviation && WelleniaLayers.getLayers().contains(currentLayer) && aviationTimestamps != null) aviationTimestamps.map { it[aviationLayerBodId] } else null
                )
            }
            categoryEntries.addAll(categoryOptions)
            categoryEntries
        }.flatten()
        // spanCount is 1, so this writes the overlay section, next to the background section at
        // index 0.
        mapOptionsAdapter.setSectionItems(spanCount, categorizedSettings)
    }

    private fun setupTopicsList() {
        val topicsList = findView<RecyclerView>(R.id.layers_maptopics_list)
        (topicsList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        val topicsAdapter = BaseItemListAdapter(requireContext())
        topicsList.adapter = topicsAdapter

        val appPreferences = AppPreferences.getInstance(requireContext())

        // Every topic emission rebuilds all topic rows. When features are unlocked, WELLENIA and
        // PROFI are hidden in favour of their SPEZIAL variants. When they are locked, the SPEZIAL
        // variants are hidden.
        layersViewModel.selectedTopicLiveData.observe(viewLifecycleOwner) { currentTopic ->
            val topicOptions = topics.filter {
                // With unlocked features, the SPEZIAL topics replace WELLENIA and PROFI. Otherwise
                // the SPEZIAL topics are hidden.
                if (appPreferences.hasUnlockedFeatures) it != MapTopic.WELLENIA && it != MapTopic.PROFI
                else it != MapTopic.WELLENIA_SPEZIAL && it != MapTopic.PROFI_SPEZIAL
            }.map {
                MapTopicListItem(it, it == currentTopic, { clickedMapTopic, itemView ->
                    topicsList.scrollToCenter(itemView)
                    layersViewModel.selectTopic(clickedMapTopic)
                    drawerViewModel.setMapTopic(clickedMapTopic, layersViewModel.currentMapSide)
                })
            }
            // An empty adapter means this is the first fill, so only the initial build scrolls to
            // the selected topic; later rebuilds keep the user's scroll position.
            val shouldScrollToSelectedTopic = topicsAdapter.itemCount == 0
            topicsAdapter.setItems(topicOptions)
            if (shouldScrollToSelectedTopic) {
                val selectedTopicIndex = topicOptions.indexOfFirst { it.mapTopic == currentTopic }
                // On the first fill, jump straight to the selected topic
                topicsList.scrollToPosition(selectedTopicIndex)
            }

            // Asks for the aviation timestamps to be reloaded after each topic change.
            timestampViewModel.reloadLayers()
        }
    }

    private fun setupBackgroundList() {
        val backgroundRecyclerView = findView<RecyclerView>(R.id.layers_mapbackgrounds_list)
        // Two sections: backgrounds at index 0 and overlays at index 1.
        mapOptionsAdapter = SectionAdapter(requireContext(), 2)
        backgroundRecyclerView.adapter = mapOptionsAdapter
        val optionSize = resources.getDimensionPixelSize(R.dimen.layers_mapbackground_option_width)
        val gridLayoutManager = GridAutofitLayoutManager(requireContext(), optionSize)
        // Background tiles take one column each, while headers, spacers and overlay rows span the
        // full width. For example, with three autofit columns the backgrounds sit three per row.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = when (mapOptionsAdapter.getItem(position)) {
                is MapBackgroundListItem -> 1
                else -> gridLayoutManager.spanCount
            }
        })
        backgroundRecyclerView.layoutManager = gridLayoutManager

        // Uses the first background flagged as selected, otherwise the first background in the
        // list, so the topic must list at least one. The choice is pushed to the drawer before the
        // section is rebuilt.
        layersViewModel.topicSettingsLiveData.observe(viewLifecycleOwner) { topicSettings ->
            val selectedBackgroundMapLayer = topicSettings.backgroundLayers.firstOrNull { it.isSelected }?.layer
                ?: topicSettings.backgroundLayers.first().layer
            drawerViewModel.setBackgroundMapLayer(selectedBackgroundMapLayer, layersViewModel.currentMapSide)
            updateBackgroundLayers(topicSettings, selectedBackgroundMapLayer)
        }

        // Chooses the drawer's background LiveData for this side, so background changes made
        // elsewhere also refresh the list.
        val backgroundLayerLiveData = when (layersViewModel.currentMapSide) {
            MapSide.SINGLE -> drawerViewModel.singleBackgroundLayer()
            MapSide.LEFT -> drawerViewModel.leftBackgroundLayer()
            MapSide.RIGHT -> drawerViewModel.rightBackgroundLayer()
        }
        // Changes arriving before any topic settings exist are ignored.
        backgroundLayerLiveData.observe(viewLifecycleOwner) { selectedBackgroundMapLayer ->
            layersViewModel.topicSettingsLiveData.value?.let { topicSettings ->
                updateBackgroundLayers(topicSettings, selectedBackgroundMapLayer)
            }
        }

        // Second observer on the same settings: it gathers selected overlays from all sections
        // into a set, writes them to the drawer, then rebuilds from the drawer's resulting set for
        // this side.
        layersViewModel.topicSettingsLiveData.observe(viewLifecycleOwner) { topicSettings ->
            val selectedOverlayLayers = topicSettings.layerSections
                .map { category ->
                    category.mapLayers
                        .filter { it.isSelected }
                        .map { MapLayerDescription(it.layer, it.alpha) }
                }
                .flatten()
                .toSet()
            drawerViewModel.setMapLayers(selectedOverlayLayers, layersViewModel.currentMapSide)

            // Uses the latest timestamps already held, which may still be null before the first
            // load.
            val timestamp = timestampViewModel.timestampsPerLayerRestricted.value
            updateMapLayers(topicSettings, drawerViewModel.mapLayersOf(layersViewModel.currentMapSide), timestamp)
        }

        // Same side-based choice as for backgrounds, this time for the active overlay set.
        val layerDescsLiveData = when (layersViewModel.currentMapSide) {
            MapSide.SINGLE -> drawerViewModel.singleMapLayers()
            MapSide.LEFT -> drawerViewModel.leftMapLayers()
            MapSide.RIGHT -> drawerViewModel.rightMapLayers()
        }
        layerDescsLiveData.observe(viewLifecycleOwner) { activeLayers ->
            val timestamp = timestampViewModel.timestampsPerLayerRestricted.value
            layersViewModel.topicSettingsLiveData.value?.let { topicSettings ->
                updateMapLayers(topicSettings, activeLayers, timestamp)
            }
        }

        // Rebuilds overlays whenever new timestamps arrive while the view is started. It is
        // skipped without topic settings and falls back to an empty active set.
        viewLifecycleOwner.collectWhenStarted(timestampViewModel.timestampsPerLayerRestricted) {
            updateMapLayers(layersViewModel.topicSettingsLiveData.value ?: return@collectWhenStarted, layerDescsLiveData.value ?: emptySet(), it)
        }

        // Request one more layout pass once the list is attached
        backgroundRecyclerView.post { backgroundRecyclerView.requestLayout() }
    }

    private fun updateTitle() {
        val titleIcon = findView<ImageView>(R.id.layers_title_icon)
        val titleTextView = findView<TextView>(R.id.layers_title)
        // SINGLE leaves the layout's default icon and title untouched.
        when (layersViewModel.currentMapSide) {
            MapSide.SINGLE -> {}
            MapSide.LEFT -> {
                titleIcon.setImageResource(R.drawable.ic_splitview_left)
                titleIcon.visibility = View.VISIBLE
                titleTextView.setText(R.string.compare_left_side)
            }
            MapSide.RIGHT -> {
                titleIcon.setImageResource(R.drawable.ic_splitview_right)
                titleIcon.visibility = View.VISIBLE
                titleTextView.setText(R.string.compare_right_side)
            }
        }
    }

    override fun getCollapsedState(): Int {
        return peekHeight
    }

    override fun getHalfExpandedRatio(): Float {
        return sheetSlideOffset
    }

    override fun getDefaultSheetState(): Int {
        return 3
    }

    override fun setSheetHeightRatio(ratio: Float) {
        sheetSlideOffset = ratio
    }

    /**
     * Caps how far the sheet can be slid open at 0.7.
     */
    override fun getMaxSlideRatio(): Float {
        return 0.7f
    }

    override fun getBackgroundColorRes(): Int {
        return R.color.primary_4
    }

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        super.onWindowInsetsApplied(windowInsets)
        // Bottom padding is the system bar or cutout inset plus 20 dp, so the last row clears the
        // navigation bar. For example, a 48 px inset at density 2 gives 48 + 40 = 88 px.
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        view?.findViewById<RecyclerView>(R.id.layers_mapbackgrounds_list)?.let {
            val extraPadding = 20.dpToPx
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, insets.bottom + extraPadding)
        }
    }

    /**
     * Returns true for this class or PoiCategoryResultsBottomSheetFragment, matched by canonical
     * name; a null name never matches.
     */
    override fun isSameClassName(className: String?): Boolean {
        return className == LayersBottomSheetFragment::class.java.canonicalName ||
                className == PoiCategoryResultsBottomSheetFragment::class.java.canonicalName
    }

    companion object {
        /**
         * Canonical class name, the same value isSameClassName compares against.
         */
        val TAG: String? = LayersBottomSheetFragment::class.java.canonicalName

        private const val ARG_KEY_SIDE = "ARG_KEY_SIDE"

        /**
         * Same result as newInstance(MapSide.SINGLE).
         */
        fun newInstance(): LayersBottomSheetFragment {
            val fragment = LayersBottomSheetFragment()
            val arguments = Bundle()
            arguments.putSerializable(ARG_KEY_SIDE, MapSide.SINGLE)
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Stores the side as a Serializable argument so it can be read back in onCreate after the
         * fragment is recreated.
         */
        fun newInstance(side: MapSide): LayersBottomSheetFragment {
            val fragment = LayersBottomSheetFragment()
            val arguments = Bundle()
            arguments.putSerializable(ARG_KEY_SIDE, side)
            fragment.arguments = arguments
            return fragment
        }
    }
}
