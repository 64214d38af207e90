/*
 * Keeps the map screen's state for one map or for a split view with a left and a right side: each
 * side has a background layer, a set of layer descriptions and a topic, and the screen also has
 * the sheet padding, heading, scale and control visibility. Setters write to the per-side
 * LiveData. Observers registered in init turn each change into an action for the
 * MapViewController, queued through postMapEvent, and changes on the single side are also saved to
 * AppPreferences. Each observer acts only for the sides that match the current split mode, so
 * setSplitMode must be called before values change for them to reach the map. One-shot signals
 * (refresh, zoom, sheet collapse) go through shared flows that keep at most one pending value, and
 * most of the short public methods near the end forward to the same internals.
 */
package app.map

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsManager
import app.livedata.PostableValueLiveData
import app.retrofit.cron.DelegatingStateFlow
import app.mapping.topics
import app.retrofit.cron.ResourceState
import app.storage.AppPreferences
import app.prilania.TextureType
import app.transport.model.CategoryStyle
import app.util2.QueuedLiveEvent
import garrinor.BergbahnenRepository
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayerEntry
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleInfo
import ch.admin.swisstopo.garrinor.data.GarrinorStatusList
import ch.admin.swisstopo.layers.layersettings.LayerSessionSettings
import ch.admin.swisstopo.layers.layersettings.TopicSettings
import ch.admin.swisstopo.poi.data.PoiMetadataStorageModel
import ch.admin.swisstopo.storage.models.MapLayerDescription
import com.squareup.moshi.Moshi
import importer.FileDownloadServiceController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import layers.legend.MapSide
import poi.PoiMetadataCache
import poi.PoiSearchState

class MapViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Log tag used by parsePoiMetadata.
         */
        val TAG_NAME: String = MapViewModel::class.java.canonicalName
    }

    /**
     * Decides which observers act: false sends changes of the single-side values to the map, true
     * sends the left and right ones. It only gates later changes; switching it does not apply the
     * current values again.
     */
    private var splitMode = false

    /**
     * Gives the starting topic, background and layers, and receives every single-side change that
     * the view model saves.
     */
    private val layerSettings = AppPreferences.getInstance(application)
    /**
     * Delivers the text of POI category style files for loadPoiCategoryStyle.
     */
    private val styleLoader = FileDownloadServiceController.getInstance(application)
    /**
     * Moshi adapter built with no extra adapters; parsePoiMetadata uses it to read POI metadata
     * JSON.
     */
    private val poiMetadataParser = Moshi.Builder().build().adapter(
        PoiMetadataStorageModel::class.java
    )

    /**
     * With no replay, one extra slot and DROP_OLDEST, tryEmit never fails or suspends: with no
     * collector the signal is lost, and with a slow collector only the newest value waits.
     */
    private val refreshFlow = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val refreshEvents: SharedFlow<Unit> = refreshFlow.asSharedFlow()

    /**
     * Same buffering as refreshFlow; carries the values from emitZoom to the collectors of
     * getZoomEvents and zoomLevel.
     */
    private val zoomFlow = MutableSharedFlow<Double>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val zoomEvents = zoomFlow.asSharedFlow()

    /** User interactions with the map ask the open sheet to collapse. */
    private val collapseSheetFlow = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Every map change in this class is queued here as an action on the controller instead of
     * being applied at call time.
     */
    private val mapEventQueue = QueuedLiveEvent<(MapViewController) -> Unit>()

    /**
     * Gets a value only when syncBackgroundLayer replaces the background, never when a caller
     * chooses one through setBackgroundMapLayer.
     */
    private val backgroundLayerChanges = QueuedLiveEvent<BackgroundMapLayer>()

    /**
     * Current sheet height, set by setSheetHeight or by the fade animation; it starts at 0, and
     * getAnimationValue depends on it never being null.
     */
    private val animationValue = PostableValueLiveData(0)
    /**
     * The running fade-out, kept so that a new fade, a direct height or onCleared can stop it.
     */
    private var animator: ValueAnimator? = null

    /**
     * All three topics start from the saved topic; only the single one is written back, by
     * setMapTopic, showLayerInTopic and syncBackgroundLayer.
     */
    private var singleTopic: MapTopic = layerSettings.getSelectedMapTopic()
    private var leftTopic: MapTopic = singleTopic
    private var rightTopic: MapTopic = singleTopic

    private val singleBackgroundLayer = PostableValueLiveData(layerSettings.selectedBackgroundLayer)
    /**
     * The right side copies the saved background, while the left side starts on a different one
     * chosen by findDefaultBackground, so the two halves of a split view open on different maps.
     */
    private val rightBackgroundLayer = PostableValueLiveData(singleBackgroundLayer.value!!)
    private val leftBackgroundLayer = PostableValueLiveData(
        findDefaultBackground(rightBackgroundLayer.value!!, layerSettings.getSelectedMapTopic())
    )

    /**
     * Both split sides start with the same saved layer set as the single side.
     */
    private val singleLayers = PostableValueLiveData(layerSettings.getSelectedMapLayerDescriptions())
    private val leftLayers = PostableValueLiveData(singleLayers.value!!)
    private val rightLayers = PostableValueLiveData(singleLayers.value!!)

    private val headingData = PostableValueLiveData(0F)
    private val overlayVisibleData = PostableValueLiveData(true)
    private val scaleInfoData = MutableLiveData<ScaleInfo>()
    /**
     * Upper limit for setSheetHeight; 0 means no limit.
     */
    private var maxSheetHeight = 0

    /**
     * Observers on all six per-side values stay registered for the whole life of the view model,
     * and each apply function checks splitMode at the moment of the change.
     */
    init {
        singleBackgroundLayer.observeForever {
            applySingleBackground(it)
        }
        rightBackgroundLayer.observeForever {
            applyRightBackground(it)
        }
        leftBackgroundLayer.observeForever {
            applyLeftBackground(it)
        }
        singleLayers.observeForever {
            applySingleLayers(it)
        }
        leftLayers.observeForever {
            applyLeftLayers(it)
        }
        rightLayers.observeForever {
            applyRightLayers(it)
        }
    }

    private fun applyLeftBackground(layer: BackgroundMapLayer) {
        if (splitMode) {
            updateBackgroundLayer(layer, MapSide.LEFT)
        }
    }

    private fun applySingleBackground(layer: BackgroundMapLayer) {
        if (!splitMode) {
            updateBackgroundLayer(layer, MapSide.SINGLE)
        }
    }

    private fun applyRightBackground(layer: BackgroundMapLayer) {
        if (splitMode) {
            updateBackgroundLayer(layer, MapSide.RIGHT)
        }
    }

    private fun applyLeftLayers(mapLayers: Set<MapLayerDescription>) {
        if (splitMode) {
            updateLayers(mapLayers, MapSide.LEFT)
        }
    }

    private fun applySingleLayers(mapLayers: Set<MapLayerDescription>) {
        if (!splitMode) {
            updateLayers(mapLayers, MapSide.SINGLE)
        }
    }

    private fun applyRightLayers(mapLayers: Set<MapLayerDescription>) {
        if (splitMode) {
            updateLayers(mapLayers, MapSide.RIGHT)
        }
    }

    fun setSplitMode(split: Boolean) {
        splitMode = split
    }

    /**
     * Queues the change for the map, and saves the set only for the single side, so the next start
     * shows the same layers.
     */
    private fun updateLayers(mapLayers: Set<MapLayerDescription>, side: MapSide) {
        postMapEvent { applyMapLayers(side, mapLayers, it) }
        if (side == MapSide.SINGLE) {
            layerSettings.setSelectedMapLayerDescriptions(mapLayers)
        }
    }

    /**
     * Hands the layers to the overlay handler in the set's iteration order, then sets each layer's
     * alpha. The flag passed to both calls is false only for the left side.
     */
    private fun applyMapLayers(
        side: MapSide,
        mapLayers: Set<MapLayerDescription>,
        mapViewController: MapViewController
    ) {
        val visible = side != MapSide.LEFT
        val overlayHandler = mapViewController.overlayHandler.apply {

            // Keeps the set's order; a layer given again through addLayer ends up last.
            val layers = mapLayers.map { it.mapLayer }.toCollection(ArrayList())
            setMapLayers(
                layers,
                visible
            )
        }
        mapLayers.forEach {
            overlayHandler.setAlpha(it.mapLayer, it.alpha, visible)
        }
    }

    /**
     * Stops a running fade; the next fade or direct height starts from the value reached so far.
     */
    private fun cancelAnimation() {
        animator?.cancel()
        animator = null
    }

    /**
     * Takes the category that addPoiCategoryOverlay left in PoiSearchState and clears it, so the
     * removal happens only once, then queues removing its layer from the overlays.
     */
    fun applyPendingPoiCategory() {
        val activeCategory = PoiSearchState.category
        PoiSearchState.category = null

        activeCategory?.also { category ->
            postMapEvent {
                removeOverlayLayer(category, it)
            }
        }
    }

    /**
     * Writes the overlay list back only when the layer was in it, so a missing layer causes no
     * update.
     */
    private fun removeOverlayLayer(
        category: CategoryStyle,
        mapViewController: MapViewController
    ) {
        val overlayHandler = mapViewController.overlayHandler
        val currentLayers = overlayHandler.getMapLayers(true)
        val removed = currentLayers.remove(category.mapLayer)
        if (removed) {
            overlayHandler.setMapLayers(currentLayers, true)
        }
    }

    /**
     * Same split as updateLayers: the map always gets the event, and only the single side is
     * saved.
     */
    private fun updateBackgroundLayer(layer: BackgroundMapLayer, side: MapSide) {
        postMapEvent {
            applyBackgroundLayer(layer, side, it)
        }
        if (side == MapSide.SINGLE) {
            layerSettings.selectedBackgroundLayer = layer
        }
    }

    /**
     * The language comes from the app's language_key string resource. Only the single side's
     * background gets the controller's scale delegate attached.
     */
    private fun applyBackgroundLayer(
        layer: BackgroundMapLayer,
        side: MapSide,
        mapViewController: MapViewController
    ) {
        val overlayHandler = mapViewController.overlayHandler
        val visible = side != MapSide.LEFT
        overlayHandler.setBackgroundLayer(layer, visible, getApplication<Application>().getString(R.string.language_key))
        if (side == MapSide.SINGLE) {
            overlayHandler.addScaleDelegateToLayer(layer, mapViewController.getScaleDelegate())
        }
    }

    /**
     * Compares by the entry's layer only; findDefaultBackground uses it to drop the current
     * background from the choices.
     */
    private fun matchesLayer(
        layer: BackgroundMapLayer,
        entry: BackgroundMapLayerEntry
    ) = entry.layer == layer

    /**
     * The value arriving here is the sheet height sent by postZoomLevel, and it becomes the
     * controller's padding.
     */
    private fun applyZoom(zoom: Int, mapViewController: MapViewController) {
        mapViewController.setPadding(zoom)
    }

    /**
     * Runs on every animation frame: the frame's Int is stored as the sheet height and also queued
     * as map padding, so both follow the animation.
     */
    private fun onAnimatedValueUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        setAnimationValue(value)
        postZoomLevel(value)
    }

    /**
     * A set's plus keeps an element that is already there, so the entry is removed first and the
     * new instance is added. When descriptions are equal by layer, a set holding A(alpha 1.0) and
     * B becomes B, A(0.5) after addLayer(A, 0.5, SINGLE); the layer also moves to the end.
     */
    fun addLayer(mapLayer: MapLayer, alpha: Float, side: MapSide) {
        val description = MapLayerDescription(mapLayer, alpha)
        // remove first, then add again so the new description replaces the old one
        when (side) {
            MapSide.SINGLE -> setLayers(singleLayers.value!! - description + description, MapSide.SINGLE)
            MapSide.LEFT -> setLayers(leftLayers.value!! - description + description, MapSide.LEFT)
            MapSide.RIGHT -> setLayers(rightLayers.value!! - description + description, MapSide.RIGHT)
        }
    }

    /**
     * Posts the opposite of the current value; a missing value counts as not true.
     */
    fun toggleOverlay() {
        overlayVisibleData.postValue(overlayVisibleData.value != true)
    }

    fun emitRefresh() {
        refreshFlow.tryEmit(Unit)
    }

    fun showOverlay() {
        overlayVisibleData.postValue(true)
    }

    fun emitZoom(zoom: Double) {
        zoomFlow.tryEmit(zoom)
    }

    /**
     * True when any section of the topic's layer settings lists the layer.
     */
    private fun topicContainsLayer(topic: MapTopic, layer: MapLayer): Boolean {
        return MapLayerSettingsFactory.mapLayerSettings(topic).layerSections.any { section ->
            section.layers.any { it.layer == layer }
        }
    }

    /**
     * Moves the single side to a topic that offers the layer, marks the layer selected in that
     * topic's saved session settings, and adds it to the single layers. Returns false and changes
     * nothing when no allowed topic contains it.
     */
    fun showLayerInTopic(layer: MapLayer): Boolean {
        // With unlocked features the SPEZIAL topics replace WELLENIA and PROFI; without them the
        // SPEZIAL topics are hidden.
        val topics = topics.filter { topic ->
            if (layerSettings.hasUnlockedFeatures) {
                topic != MapTopic.WELLENIA && topic != MapTopic.PROFI
            } else {
                topic != MapTopic.WELLENIA_SPEZIAL && topic != MapTopic.PROFI_SPEZIAL
            }
        }
        // The current single topic wins if it is allowed and holds the layer; otherwise the first
        // allowed topic in list order that holds it is used. Example: the current topic lacks the
        // layer and the second listed topic has it, so the second topic is chosen.
        val matchingTopic = if (topics.contains(singleTopic) && topicContainsLayer(singleTopic, layer)) {
            singleTopic
        } else {
            topics.firstOrNull { topicContainsLayer(it, layer) }
        } ?: return false

        val currentSettings = layerSettings.getLayerSessionSettings(MapSide.SINGLE).toMutableList()
        val existingIndex = currentSettings.indexOfFirst { it.mapTopic == matchingTopic }
        // A topic's saved settings are merged with that topic; a topic without saved settings
        // starts from the topic's defaults.
        val topicSettings = if (existingIndex >= 0) {
            currentSettings[existingIndex].topicSettings.merge(matchingTopic)
        } else {
            TopicSettings(MapLayerSettingsFactory.mapLayerSettings(matchingTopic))
        }

        // Every setting for the layer is marked, so a layer listed in several sections is selected
        // in each of them.
        topicSettings.layerSections.forEach { section ->
            section.mapLayers.forEach { setting ->
                if (setting.layer == layer) {
                    setting.isSelected = true
                }
            }
        }

        // An existing entry is replaced in place, which keeps the list order; a new topic is
        // appended at the end.
        if (existingIndex >= 0) {
            currentSettings[existingIndex] = LayerSessionSettings(matchingTopic, topicSettings)
        } else {
            currentSettings.add(LayerSessionSettings(matchingTopic, topicSettings))
        }

        layerSettings.setLayerSessionSettings(MapSide.SINGLE, currentSettings)

        setTopic(matchingTopic)
        layerSettings.setSelectedMapTopic(matchingTopic)
        // Goes through setLayers, so the layer reaches the map only when split mode is off.
        addLayerDescription(MapLayerDescription(layer))

        return true
    }

    /**
     * The action does not run now; it runs when the observer of getMapEvents takes it from the
     * queue.
     */
    fun postMapEvent(mapEvent: (MapViewController) -> Unit) {
        mapEventQueue.setValue(mapEvent)
    }

    /**
     * Stores the category first so that applyPendingPoiCategory can remove it later, then loads
     * the style and queues adding the layer. The layer is added even when loading failed, and
     * PoiSearchState.searchText is null in that case.
     */
    fun addPoiCategoryOverlay(category: CategoryStyle) {
        PoiSearchState.category = category
        viewModelScope.launch {
            loadPoiCategoryStyle(category)
            postMapEvent {
                val overlayHandler = it.overlayHandler
                val overlays = overlayHandler.getMapLayers(true)
                overlays += category.mapLayer
                overlayHandler.setMapLayers(overlays, true)
            }
        }
    }

    /**
     * Fills the {BASE_URL} and {CATEGORY} placeholders of the downloaded style and leaves the
     * result in PoiSearchState.searchText. A cancellation is rethrown, so the launching coroutine
     * stops before it queues the layer; any other failure clears the text.
     */
    private suspend fun loadPoiCategoryStyle(category: CategoryStyle) {
        try {
            val rawStyle = styleLoader.fetchFileText(category.fileName)
            val injectedStyle = rawStyle
                .replace("{BASE_URL}", "https://static.maps.example")
                .replace("{CATEGORY}", category.id)
            PoiSearchState.searchText = injectedStyle
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            PoiSearchState.searchText = null
        }
    }

    /**
     * Reports the title key of the saved background, not of an in-memory side value.
     */
    fun trackBackgroundLayerTitle() {
        val titleKey =
            MapLayerSettingsFactory.backgroundLayerTitleKey(layerSettings.selectedBackgroundLayer)
        AnalyticsManager.trackEvent(AnalyticsEvent.CurrentBackgroundLayer(titleKey))
    }

    /**
     * Parses only while the cache is empty, so the first valid metadata stays. Malformed JSON is
     * logged and ignored. JSON null gives a null model, which leaves the cache empty for the next
     * call.
     */
    fun parsePoiMetadata(stringData: String?) {
        if (PoiMetadataCache.cache == null && stringData != null) {
            try {
                val poiMetadataModel = poiMetadataParser.fromJson(stringData)
                PoiMetadataCache.cache = poiMetadataModel?.quellenverweise
            } catch (_: Exception) {
                Log.e(TAG_NAME, "Invalid POI metadata format")
            }
        }
    }

    /**
     * Drops the in-memory single topic in favour of the saved one.
     */
    fun resetSingleTopic() {
        singleTopic = layerSettings.getSelectedMapTopic()
    }

    /**
     * A plain plus: if an equal description is already there, the set keeps the old one unchanged.
     */
    private fun addLayerDescription(mapLayer: MapLayerDescription, side: MapSide = MapSide.SINGLE) {
        @Suppress("NON_EXHAUSTIVE_WHEN_STATEMENT")
        when (side) {
            MapSide.SINGLE -> setLayers(singleLayers.value!! + mapLayer, MapSide.SINGLE)
            MapSide.LEFT -> setLayers(leftLayers.value!! + mapLayer, MapSide.LEFT)
            MapSide.RIGHT -> setLayers(rightLayers.value!! + mapLayer, MapSide.RIGHT)
        }
    }

    /**
     * Example: a height of 600 and a duration of 300 give frames from 600 down to 0 over 300 ms,
     * and each frame is queued as padding. At 0 nothing starts. A running fade is stopped first,
     * and the new one starts from where it stopped.
     */
    fun fadeOutAnimation(durationMs: Long) {
        cancelAnimation()
        val currentValue = getAnimationValue()
        if (currentValue == 0) {
            return
        }

        animator = ValueAnimator.ofInt(currentValue, 0).apply {
            duration = durationMs
            addUpdateListener(::onAnimatedValueUpdate)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // Clears the reference once the fade has finished, so a later cancelAnimation has
                // nothing to stop.
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * Only sets the side's LiveData; the observers from init pass the value to the map when the
     * side matches the split mode.
     */
    private fun setBackgroundLayer(
        layer: BackgroundMapLayer,
        side: MapSide = MapSide.SINGLE
    ) {
        when (side) {
            MapSide.SINGLE -> singleBackgroundLayer.setValue(layer)
            MapSide.LEFT -> leftBackgroundLayer.setValue(layer)
            MapSide.RIGHT -> rightBackgroundLayer.setValue(layer)
        }
    }

    /**
     * Returns the current snapshot, not a stream; the !! depends on the sets having been created
     * non-null.
     */
    fun getLayersForSide(side: MapSide = MapSide.SINGLE) = when (side) {
        MapSide.SINGLE -> singleLayers.value!!
        MapSide.LEFT -> leftLayers.value!!
        MapSide.RIGHT -> rightLayers.value!!
    }

    fun getLeftLayers() = leftLayers as LiveData<Set<MapLayerDescription>>

    fun getSingleLayers() = singleLayers as LiveData<Set<MapLayerDescription>>

    fun getRightLayers() = rightLayers as LiveData<Set<MapLayerDescription>>

    private fun setAnimationValue(value: Int) {
        animationValue.value = value
    }

    /**
     * The one writer of the layer sets; the observers from init decide whether the map and the
     * preferences follow.
     */
    private fun setLayers(mapLayers: Set<MapLayerDescription>, side: MapSide) {
        when (side) {
            MapSide.SINGLE -> singleLayers.value = mapLayers
            MapSide.LEFT -> leftLayers.value = mapLayers
            MapSide.RIGHT -> rightLayers.value = mapLayers
        }
    }

    private fun postZoomLevel(value: Int) {
        postMapEvent {
            applyZoom(value, it)
        }
    }

    /**
     * Removal depends on the description's equality: a description equal to none of the stored
     * ones leaves the set unchanged.
     */
    fun removeLayerDescription(mapLayer: MapLayerDescription, side: MapSide) {
        @Suppress("NON_EXHAUSTIVE_WHEN_STATEMENT")
        when (side) {
            MapSide.SINGLE -> setLayers(singleLayers.value!! - mapLayer, MapSide.SINGLE)
            MapSide.LEFT -> setLayers(leftLayers.value!! - mapLayer, MapSide.LEFT)
            MapSide.RIGHT -> setLayers(rightLayers.value!! - mapLayer, MapSide.RIGHT)
        }
    }

    fun setHeading(heading: Float) {
        this.headingData.postValue(heading)
    }

    fun setScaleInfo(scaleInfo: ScaleInfo) {
        // postValue can be called from any thread; when several values are posted before the main
        // thread runs, only the last one is delivered.
        this.scaleInfoData.postValue(scaleInfo)
    }

    val leftBackgroundLayerData get() = leftBackgroundLayer as LiveData<BackgroundMapLayer>

    fun getSingleBackgroundLayer() = singleBackgroundLayer as LiveData<BackgroundMapLayer>

    val rightBackgroundLayerData get() = rightBackgroundLayer as LiveData<BackgroundMapLayer>

    fun getBackgroundLayerChanges() = backgroundLayerChanges as LiveData<BackgroundMapLayer>

    /**
     * Returns the status flow of the repository instance obtained for this context.
     */
    fun getGarrinorStatus(context: Context): DelegatingStateFlow<ResourceState<GarrinorStatusList>> =
        BergbahnenRepository.getInstance(context).status

    fun getAnimationValue() = animationValue.value!!

    fun getAnimationValues() = animationValue as LiveData<Int>

    fun getMapEvents() = mapEventQueue as LiveData<(MapViewController) -> Unit>

    val heading get() = headingData as LiveData<Float>

    val scaleInfo get() = scaleInfoData as LiveData<ScaleInfo>

    val overlayVisible get() = overlayVisibleData as LiveData<Boolean>

    fun getZoomEvents(): SharedFlow<Double> = zoomEvents

    /**
     * Stops the fade, so no more frames write values or queue padding after the view model is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        animator?.cancel()
    }

    /**
     * Chooses the starting background of the left split side from the topic's entries, after
     * removing the current background. The greyscale map is moved to the end and the last entry is
     * returned, so greyscale wins whenever the topic offers it and it is not the current
     * background; otherwise the topic's last remaining entry is used. last() throws when the
     * current background was the topic's only entry.
     */
    private fun findDefaultBackground(
        backgroundLayer: BackgroundMapLayer,
        mapTopic: MapTopic
    ): BackgroundMapLayer {
        val availableLayers = MapLayerSettingsFactory.mapLayerSettings(mapTopic).backgroundEntries
            .toMutableList().apply {
                removeAll { entry -> matchesLayer(backgroundLayer, entry) }
            }
        // the greyscale map is moved to the end of the list
        var defaultLayer: BackgroundMapLayerEntry? = availableLayers.firstOrNull {
            it.layer == BackgroundMapLayer.LANDESKARTE_GRAUSTUFEN
        }
        defaultLayer?.also {
            availableLayers.remove(it)
            availableLayers.add(it)
        }
        return availableLayers.last().layer
    }

    fun getTopic(mapSide: MapSide = MapSide.SINGLE) = when (mapSide) {
        MapSide.SINGLE -> singleTopic
        MapSide.LEFT -> leftTopic
        MapSide.RIGHT -> rightTopic
    }

    private fun setTopic(mapTopic: MapTopic, side: MapSide = MapSide.SINGLE) {
        when (side) {
            MapSide.SINGLE -> singleTopic = mapTopic
            MapSide.LEFT -> leftTopic = mapTopic
            MapSide.RIGHT -> rightTopic = mapTopic
        }
    }

    /**
     * Fits the single background to the single topic. SCHNEESPORT always gets
     * VECTOR_BASEMAP_WINTER. PROFI turns WINTERLANDESKARTE or EISZEIT into VECTOR_BASEMAP_WINTER,
     * keeps either vector basemap, and turns anything else into VECTOR_BASEMAP (for example
     * LUFTBILD becomes VECTOR_BASEMAP). Any other topic is reset to ALLGEMEIN, in memory and in
     * the preferences, with VECTOR_BASEMAP.
     */
    fun syncBackgroundLayer() {
        val currentBackgroundLayer = getSingleBackgroundLayer().value
        var newBackgroundLayer = BackgroundMapLayer.VECTOR_BASEMAP
        when (singleTopic) {
            MapTopic.SCHNEESPORT -> newBackgroundLayer =
                BackgroundMapLayer.VECTOR_BASEMAP_WINTER
            MapTopic.PROFI -> {
                when (currentBackgroundLayer) {
                    BackgroundMapLayer.WINTERLANDESKARTE,
                    BackgroundMapLayer.EISZEIT ->
                        newBackgroundLayer = BackgroundMapLayer.VECTOR_BASEMAP_WINTER
                    BackgroundMapLayer.VECTOR_BASEMAP,
                    BackgroundMapLayer.VECTOR_BASEMAP_WINTER ->
                        newBackgroundLayer = currentBackgroundLayer
                    else -> {}
                }
            }
            else -> {
                setTopic(MapTopic.ALLGEMEIN)
                layerSettings.setSelectedMapTopic(MapTopic.ALLGEMEIN)
            }
        }
        // Only a real change is applied and announced; the event feeds infoBanner.
        if (currentBackgroundLayer != newBackgroundLayer) {
            setBackgroundLayer(newBackgroundLayer)
            backgroundLayerChanges.setValue(newBackgroundLayer)
        }
    }

    /**
     * Uses the single side only; every background except LUFTBILD maps to LANDESKARTE.
     */
    fun getBackgroundMapType(): TextureType {
        return when (getBackgroundLayer()) {
                BackgroundMapLayer.LUFTBILD -> TextureType.LUFTBILD
                else -> TextureType.LANDESKARTE
        }
    }

    fun getBackgroundLayer(mapSide: MapSide = MapSide.SINGLE) = when (mapSide) {
        MapSide.SINGLE -> singleBackgroundLayer.value!!
        MapSide.LEFT -> leftBackgroundLayer.value!!
        MapSide.RIGHT -> rightBackgroundLayer.value!!
    }

    fun isSplitMode() = splitMode

    // The names the map screen, the sheets and the activities call.

    /** Runs [mapEvent] on the map controller as soon as the map is there. */
    fun triggerMapEvent(mapEvent: MapViewController.() -> Unit) {
        // Turns the lambda with a receiver into the form with a controller argument that the queue
        // holds.
        postMapEvent { it.mapEvent() }
    }

    fun overlayActions() = getMapEvents()

    /** The user moved or zoomed the map: an open sheet collapses. */
    fun onUserInteraction() {
        // The same signal as closeDrawer; it is dropped when nothing collects it.
        collapseSheetFlow.tryEmit(Unit)
    }

    /**
     * Each call wraps the same flow, so every collector sees the same emissions.
     */
    fun getCollapseSheetEvents(): SharedFlow<Unit> = collapseSheetFlow.asSharedFlow()

    fun closeDrawer() {
        collapseSheetFlow.tryEmit(Unit)
    }

    fun onZoomChanged(zoom: Double) = emitZoom(zoom)

    fun zoomLevel(): SharedFlow<Double> = getZoomEvents()

    /** A tap on the map shows or hides the map controls. */
    fun onMapTapped() = toggleOverlay()

    /**
     * The same LiveData as overlayVisible.
     */
    val controlsVisible get() = overlayVisible

    fun setMapRotation(heading: Float) = setHeading(heading)

    fun postValueForHeading(heading: Float) = setHeading(heading)

    fun setPoiMetadata(stringData: String?) = parsePoiMetadata(stringData)

    fun garrinorStatus(context: Context) = getGarrinorStatus(context)

    /** Background layer changes the app made on its own, shown as an info banner. */
    val infoBanner get() = getBackgroundLayerChanges()

    val selectedLayer get() = getSingleBackgroundLayer()

    fun selectedBackgroundLayer() = getSingleBackgroundLayer()

    fun singleBackgroundLayer() = getSingleBackgroundLayer()

    fun leftBackgroundLayer() = leftBackgroundLayerData

    fun rightBackgroundLayer() = rightBackgroundLayerData

    fun singleMapLayers() = getSingleLayers()

    fun leftMapLayers() = getLeftLayers()

    fun rightMapLayers() = getRightLayers()

    fun getSelectedBackgroundLayer() = getBackgroundLayer(MapSide.SINGLE)

    fun defaultBackgroundLayer() = getBackgroundLayer(MapSide.SINGLE)

    fun getSelectedMapTopic() = getTopic(MapSide.SINGLE)

    fun backgroundLayerFor(side: MapSide = MapSide.SINGLE) = getBackgroundLayer(side)

    fun backgroundLayerOf(side: MapSide) = getBackgroundLayer(side)

    fun mapLayersFor(side: MapSide = MapSide.SINGLE) = getLayersForSide(side)

    fun mapLayersOf(side: MapSide) = getLayersForSide(side)

    fun layersStates() = getLayersForSide(MapSide.SINGLE)

    fun mapTopicOf(side: MapSide) = getTopic(side)

    /** The layers sheet opens: the single topic is read again from the preferences. */
    fun initLayerState() = resetSingleTopic()

    /**
     * Like setTopic, but it also saves the topic for the single side; the left and right topics
     * live only in memory.
     */
    fun setMapTopic(mapTopic: MapTopic, side: MapSide) {
        setTopic(mapTopic, side)
        if (side == MapSide.SINGLE) {
            layerSettings.setSelectedMapTopic(mapTopic)
        }
    }

    fun setBackgroundMapLayer(layer: BackgroundMapLayer, side: MapSide) = setBackgroundLayer(layer, side)

    fun addMapLayer(layerDescription: MapLayerDescription, side: MapSide) =
        addLayer(layerDescription.mapLayer, layerDescription.alpha, side)

    fun removeMapLayer(layerDescription: MapLayerDescription, side: MapSide) =
        removeLayerDescription(layerDescription, side)

    fun setMapLayers(mapLayers: Set<MapLayerDescription>, side: MapSide) = setLayers(mapLayers, side)

    /** A description equals another by its layer, so this replaces the entry with the new alpha. */
    fun setMapLayerAlpha(mapLayer: MapLayer, alpha: Float, side: MapSide) {
        val description = MapLayerDescription(mapLayer, alpha)
        val current = getLayersForSide(side)
        // Updates only when a description equal to the new one is there, so a layer that is not on
        // that side is not added.
        if (current.contains(description)) {
            setLayers(current - description + description, side)
        }
    }

    /** The map is kept clear of the sheet by its height (bottom padding of map and controls). */
    val mapControlsPadding get() = getAnimationValues()

    fun getSheetHeight() = getAnimationValue()

    /**
     * Example: with a limit of 800, a height of 1000 becomes 800; with the limit at 0 the height
     * stays 1000. Any fade is stopped first so that it does not overwrite the direct value.
     */
    fun setSheetHeight(height: Int) {
        cancelAnimation()
        val clamped = if (maxSheetHeight > 0) height.coerceAtMost(maxSheetHeight) else height
        setAnimationValue(clamped)
        postZoomLevel(clamped)
    }

    fun setMaxSheetHeight(height: Int) {
        // A value of 0 or less turns the limit off in setSheetHeight.
        maxSheetHeight = height
    }

    /** A sheet opens (also from a map tap or a search): the controls and the sheet container show. */
    fun onSheetOpened() {
        // Stops a closing fade so the padding keeps the height of the open sheet, and sets the
        // controls visible instead of toggling them.
        cancelAnimation()
        showOverlay()
    }

    /**
     * Keeps the current padding and stops any pending fade.
     */
    fun onSheetLaidOut() = cancelAnimation()

    /** The sheet closes: the padding eases back to 0 over [animationDurationMs]. */
    fun onSheetClosed(animationDurationMs: Int) = fadeOutAnimation(animationDurationMs.toLong())

    fun clearMapSelection() = postMapEvent { it.clearMapSelection() }

    /**
     * Starts false; activateLongpress only ever sets it to true, and nothing here sets it back.
     */
    private val longpressActive = MutableLiveData(false)

    /** Whether the user has used a long press on the map (the hint for it is then no longer shown). */
    fun isLongpressActive(): LiveData<Boolean> = longpressActive

    fun activateLongpress() {
        longpressActive.value = true
    }

    /** The main screen is set up: the current background is reported once. */
    fun initialize() = trackBackgroundLayerTitle()

    /**
     * Starts from the defaults of MapRenderSettings; each update builds on the last stored
     * settings.
     */
    private var renderSettings = MapRenderSettings()

    /** Changes the map's render settings; the map takes them on as soon as it is there. */
    fun updateRenderSettings(update: (MapRenderSettings) -> MapRenderSettings) {
        // The update function gets the stored settings and must return the complete new ones; only
        // the frame rate is sent to the map.
        val settings = update(renderSettings)
        renderSettings = settings
        postMapEvent { it.setFrameRate(settings.frameRate) }
    }
}
