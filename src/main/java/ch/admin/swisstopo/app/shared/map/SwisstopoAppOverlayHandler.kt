/*
 * Declares the Kotlin side of a native map-overlay controller: an abstract API for layer lists,
 * background layers, overlays, feature selections and scale delegates, plus a nested proxy that
 * implements that API by calling into native code. Instances are obtained from the external create
 * factory, which takes the map, tile and font loaders, renderer, callback objects, shader factory,
 * error manager and a density factor. CppProxy holds the native handle, and each of its overrides
 * first asserts that the proxy is not marked destroyed, then calls a private external function
 * with the handle as the first argument. The add-overlay methods return handler or layer objects
 * built natively, while their remove counterparts take no reference, so callers pair them by
 * overlay kind rather than by object.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.database.LocationDatabase
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GenericMapSelectionCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GesperrteWanderwegeCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.HindernisseBazlCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.NavixPointsOverlayCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportOverlayCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.SwisstopoShaderFactory
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRenderer
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRendererScaleDelegate
import ch.admin.swisstopo.app.shared.tracker.TrackerOverlayHandler

import com.snapchat.djinni.NativeObjectManager

import io.ralmetra.gps.shared.gps.GpsLayerInterface
import io.ralmetra.gps.shared.gps.GpsStyleInfoInterface
import io.ralmetra.mapscore.shared.map.ErrorManager
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.loader.FontLoaderInterface
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface
import io.ralmetra.garrovan.garrovan.ElevationDataDecoder
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import io.ralmetra.garrovan.garrovan.GarroVanLayerCallbackInterface
import io.ralmetra.garrovan.garrovan.GarroVanLayerInterface
import io.ralmetra.garrovan.garrovan.GarroVanTourType

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Suppresses the IDE warning for external functions whose JNI implementation is not visible to it;
 * every native_ method, nativeDestroy and create are declared external and are resolved by the JVM
 * against a loaded native library.
 */
@Suppress("KotlinJniMissingFunction")
abstract class SwisstopoAppOverlayHandler {

    /**
     * Returns the MapLayer list for the given right flag as a java.util.ArrayList produced
     * natively. The same flag is taken by setMapLayers, setBackgroundLayer, removeBackgroundLayer
     * and setAlpha, so reads and writes for one flag value belong together.
     */
    abstract fun getMapLayers(right: Boolean): java.util.ArrayList<MapLayer>

    /**
     * Replaces the layer list for one right flag value with the list passed in; an empty list is
     * forwarded as is, and what it means is decided natively.
     */
    abstract fun setMapLayers(layers: java.util.ArrayList<MapLayer>, right: Boolean): Unit

    /**
     * Sets the background layer for one right flag value. The backticks around the type name are
     * Kotlin identifier quoting and change nothing for this ordinary name. lang is forwarded
     * unchecked, so an empty or unknown code reaches native code unchanged.
     */
    abstract fun setBackgroundLayer(layer: `BackgroundMapLayer`, right: Boolean, lang: String): Unit

    /**
     * Counterpart of setBackgroundLayer and takes only the right flag, so it affects whichever
     * background is set for that flag value.
     */
    abstract fun removeBackgroundLayer(right: Boolean): Unit

    /**
     * Sets the opacity of one layer under one right flag value; alpha is not clamped here, so any
     * range rule must be kept by the caller or by native code.
     */
    abstract fun setAlpha(layer: MapLayer, alpha: Float, right: Boolean): Unit

    /**
     * Forwards a timestamp index without a bounds check, so negative or out-of-range values reach
     * native code as given.
     */
    abstract fun setTimestampIndex(index: Int): Unit

    /**
     * Adds a GPS overlay drawn with gpsStyle and returns the native layer interface for it,
     * through which callers work with that layer.
     */
    abstract fun addGpsOverlay(gpsStyle: GpsStyleInfoInterface): GpsLayerInterface

    /**
     * Takes no argument, so the caller cannot say which GPS overlay to remove; it pairs with
     * addGpsOverlay by kind only.
     */
    abstract fun removeGpsOverlay()

    abstract fun setOverdrawEnabled(enabled: Boolean): Unit

    abstract fun setAdaptScaleToScreen(adaptScaleToScreen: Boolean): Unit

    /**
     * Adds a POI overlay at an LV95 coordinate. box is nullable and may be null; zoomLevel,
     * shouldZoom and isGps are forwarded as given. The returned handler is the caller's way of
     * working with this overlay afterwards.
     */
    abstract fun addPoiOverlay(coordinate: Lv95Coordinate, box: java.util.ArrayList<Lv95Coordinate>?, delegate: PoiOverlayDelegate, zoomLevel: Int, shouldZoom: Boolean, isGps: Boolean, locationDatabase: LocationDatabase): PoiOverlayHandler

    abstract fun removePoiOverlay()

    /**
     * Adds an overlay fed from the whole location database, with the same delegate type as
     * addPoiOverlay, and returns its own handler type.
     */
    abstract fun addAllPoisOverlay(locationDatabase: LocationDatabase, delegate: PoiOverlayDelegate): AllPoisOverlayHandler

    abstract fun removeAllPoisOverlay()

    /**
     * Adds a tour overlay looked up by tourId in the given database; moveToTour is forwarded as
     * given.
     */
    abstract fun addTourOverlay(tourId: Long, database: TourDatabase, delegate: TourOverlayCallback, moveToTour: Boolean): TourOverlayHandler

    /**
     * Takes a TourDetail directly instead of an id and database, and a line colour as text.
     * lineColorHex is not parsed here, so a malformed value is passed through to native code.
     */
    abstract fun addTourOverlayForNavigation(tour: TourDetail, delegate: TourOverlayCallback, moveToTour: Boolean, lineColorHex: String): TourOverlayHandler

    /**
     * Has no parameter, so it cannot tell an overlay made by addTourOverlay from one made by
     * addTourOverlayForNavigation.
     */
    abstract fun removeTourOverlay()

    /**
     * Adds an overlay for all tours in the database and returns a handler distinct from the
     * single-tour one.
     */
    abstract fun addAllToursOverlay(database: TourDatabase, delegate: TourOverlayCallback): AllToursOverlayHandler

    abstract fun removeAllToursOverlay()

    /**
     * Registers the callback object for the POI base layer; the matching handler is fetched
     * separately with getPoiBaseLayerHandler.
     */
    abstract fun setPoiBaseLayerCallback(handler: PoiBaseLayerCallback): Unit

    abstract fun addVectorOverlay(): Unit

    /**
     * Shares the elevation provider, decoder and callback types with addGarroVanOverlay but takes
     * a railways flag instead of a routing flag and tour type; both return GarroVanLayerInterface.
     */
    abstract fun addRealgraphFeedbackDrawingOverlay(fallbackElevationProvider: FallbackElevationProvider, elevationDataDecoder: ElevationDataDecoder, callbacks: GarroVanLayerCallbackInterface, railways: Boolean): GarroVanLayerInterface

    /**
     * forceDirectRouting and tourType are forwarded as given; setGarroVanTourType can change the
     * tour type later without adding the overlay again.
     */
    abstract fun addGarroVanOverlay(fallbackElevationProvider: FallbackElevationProvider, elevationDataDecoder: ElevationDataDecoder, callbacks: GarroVanLayerCallbackInterface, forceDirectRouting: Boolean, tourType: GarroVanTourType): GarroVanLayerInterface

    abstract fun removeGarroVanOverlay()

    /**
     * speedFactor is a Double forwarded unchecked, so zero, negative or non-finite values are not
     * filtered here.
     */
    abstract fun setGarroVanTourType(tourType: GarroVanTourType, speedFactor: Double): Unit

    /**
     * Adds the Revisionsdienst layer with its callbacks and returns a handler for it;
     * removeRevisionsdienstLayer is its counterpart.
     */
    abstract fun addRevisionsdienstLayer(callbacks: RevisionsdienstOverlayCallbacks): RevisionsdienstOverlayHandler

    abstract fun removeRevisionsdienstLayer()

    /**
     * Returns a TrackerOverlayHandler; the removal call takes no argument, so it is matched by
     * kind.
     */
    abstract fun addTrackerOverlay(overlayCallback: TrackerOverlayCallbacks): TrackerOverlayHandler

    abstract fun removeTrackerOverlay()

    /**
     * Takes a list of string identifiers; deselectCalvoZo takes the same type, so selection can be
     * changed by identifier sets.
     */
    abstract fun selectCalvoZo(identifiers: java.util.ArrayList<String>): Unit

    abstract fun deselectCalvoZo(identifiers: java.util.ArrayList<String>): Unit

    /**
     * Selection by Long identifier; selectRegion also takes a RegionLayerType, so the same
     * identifier value can mean different features per type.
     */
    abstract fun selectUasActivityZone(identifier: Long): Unit

    abstract fun selectRegion(type: RegionLayerType, identifier: Long): Unit

    abstract fun selectGeologicalPoi(identifier: Long): Unit

    abstract fun selectGeologicalArea(identifier: Long): Unit

    /**
     * Single call that clears selections across layers instead of per-layer deselect calls.
     */
    abstract fun resetAllLayerSelections(): Unit

    /**
     * Sets the callbacks for Navix points; no add or remove call exists for that overlay in this
     * API.
     */
    abstract fun setNavixPointsCallbacks(callbacks: NavixPointsOverlayCallbacks): Unit

    /**
     * Sets the Schiess selection from a list of meta strings; setSchiessFocusSelectionAt takes an
     * index, which presumably refers to a position in this list, with no bounds check here.
     */
    abstract fun setSchiessSelection(metas: java.util.ArrayList<String>): Unit

    abstract fun setSchiessFocusSelectionAt(index: Int): Unit

    /**
     * meta is nullable; null is forwarded as null rather than being turned into a call to
     * clearSchiessFocusSelection here.
     */
    abstract fun setSchiessFocusSelection(meta: String?): Unit

    abstract fun clearSchiessSelection(): Unit

    abstract fun clearSchiessFocusSelection(): Unit

    /**
     * Passes three identifier lists, grouped as open, prep and closed; the same identifier in more
     * than one list is not checked here.
     */
    abstract fun updateBergbahnenStatus(open: java.util.ArrayList<String>, prep: java.util.ArrayList<String>, closed: java.util.ArrayList<String>): Unit

    abstract fun removeMessenOverlay()

    /**
     * The spelling addMessenOverly is the real method name and must be used as is; it pairs with
     * removeMessenOverlay declared just above and also takes a shader factory.
     */
    abstract fun addMessenOverly(callbacks: MessenOverlayCallbacks, shaderFactory: SwisstopoShaderFactory): MessenOverlayHandler

    /**
     * callbacks may be null; the handler is returned either way.
     */
    abstract fun addOfflineOverlay(callbacks: OfflineOverlayCallbacks?): OfflineOverlayHandler

    abstract fun removeOfflineOverlay()

    /**
     * widthFraction is forwarded unclamped; the split it sets relates to the two right flag values
     * used by the layer calls.
     */
    abstract fun setLeftRightScissor(widthFraction: Float): Unit

    abstract fun getPoiBaseLayerHandler(): PoiBaseLayerHandler

    /**
     * scaleDelegate may be null; removeScaleDelegate takes no layer, so it is not tied to one
     * background layer.
     */
    abstract fun addScaleDelegateToLayer(layer: BackgroundMapLayer, scaleDelegate: MapViewRendererScaleDelegate?): Unit

    abstract fun removeScaleDelegate(): Unit

    /**
     * Implements every abstract method by delegating to native code. The constructor is private,
     * so Kotlin code cannot wrap an arbitrary handle; instances are created from native code,
     * which is how create can return this type.
     */
    class CppProxy private constructor(
        private val nativeRef: Long
    ) : SwisstopoAppOverlayHandler() {
        /**
         * Every override asserts this is false before using nativeRef. Kotlin assert is checked
         * only when JVM assertions are enabled, so in a normal run the check does nothing.
         */
        private val destroyed = AtomicBoolean(false)

        init {
            // A zero handle fails fast with IllegalStateException from error(), before
            // registration, so no proxy with a null native pointer is registered or used.
            if (nativeRef == 0L) error("nativeRef is zero")
            // Hands this proxy and its handle to NativeObjectManager, which ties release of the
            // native object to this Kotlin object; nothing in this class releases it directly.
            NativeObjectManager.register(this, nativeRef)
        }

        /**
         * Holds the static release entry point for a native handle.
         */
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        /**
         * Each override follows the same two steps: assert the proxy is live, then pass nativeRef
         * first plus the arguments unchanged to a private external twin; any result is returned
         * straight from native code without copying or checking.
         */
        override fun getMapLayers(right: Boolean): java.util.ArrayList<MapLayer> {
            assert(!destroyed.get())
            return native_getMapLayers(nativeRef, right)
        }
        /**
         * The private externals repeat the public signatures with an added _nativeRef first
         * argument, so the native side knows which object to act on.
         */
        private external fun native_getMapLayers(_nativeRef: Long, right: Boolean): java.util.ArrayList<MapLayer>

        override fun setMapLayers(layers: java.util.ArrayList<MapLayer>, right: Boolean) {
            assert(!destroyed.get())
            native_setMapLayers(nativeRef, layers, right)
        }
        private external fun native_setMapLayers(_nativeRef: Long, layers: java.util.ArrayList<MapLayer>, right: Boolean)

        override fun setBackgroundLayer(layer: `BackgroundMapLayer`, right: Boolean, lang: String) {
            assert(!destroyed.get())
            native_setBackgroundLayer(nativeRef, layer, right, lang)
        }
        private external fun native_setBackgroundLayer(_nativeRef: Long, layer: `BackgroundMapLayer`, right: Boolean, lang: String)

        override fun removeBackgroundLayer(right: Boolean) {
            assert(!destroyed.get())
            native_removeBackgroundLayer(nativeRef, right)
        }
        private external fun native_removeBackgroundLayer(_nativeRef: Long, right: Boolean)

        override fun setAlpha(layer: MapLayer, alpha: Float, right: Boolean) {
            assert(!destroyed.get())
            native_setAlpha(nativeRef, layer, alpha, right)
        }
        private external fun native_setAlpha(_nativeRef: Long, layer: MapLayer, alpha: Float, right: Boolean)

        override fun setTimestampIndex(index: Int) {
            assert(!destroyed.get())
            native_setTimestampIndex(nativeRef, index)
        }
        private external fun native_setTimestampIndex(_nativeRef: Long, index: Int)

        /**
         * The returned GpsLayerInterface is whatever object native code builds; this method adds
         * no wrapping.
         */
        override fun addGpsOverlay(gpsStyle: GpsStyleInfoInterface): GpsLayerInterface {
            assert(!destroyed.get())
            return native_addGpsOverlay(nativeRef, gpsStyle)
        }
        private external fun native_addGpsOverlay(_nativeRef: Long, gpsStyle: GpsStyleInfoInterface): GpsLayerInterface

        override fun removeGpsOverlay() {
            assert(!destroyed.get())
            native_removeGpsOverlay(nativeRef)
        }
        private external fun native_removeGpsOverlay(_nativeRef: Long)

        override fun setOverdrawEnabled(enabled: Boolean) {
            assert(!destroyed.get())
            native_setOverdrawEnabled(nativeRef, enabled)
        }
        private external fun native_setOverdrawEnabled(_nativeRef: Long, enabled: Boolean)

        override fun setAdaptScaleToScreen(adaptScaleToScreen: Boolean) {
            assert(!destroyed.get())
            native_setAdaptScaleToScreen(nativeRef, adaptScaleToScreen)
        }
        private external fun native_setAdaptScaleToScreen(_nativeRef: Long, adaptScaleToScreen: Boolean)

        /**
         * The nullable box stays nullable across the native boundary, so native code receives
         * either a list or null.
         */
        override fun addPoiOverlay(coordinate: Lv95Coordinate, box: java.util.ArrayList<Lv95Coordinate>?, delegate: PoiOverlayDelegate, zoomLevel: Int, shouldZoom: Boolean, isGps: Boolean, locationDatabase: LocationDatabase): PoiOverlayHandler {
            assert(!destroyed.get())
            return native_addPoiOverlay(nativeRef, coordinate, box, delegate, zoomLevel, shouldZoom, isGps, locationDatabase)
        }
        private external fun native_addPoiOverlay(_nativeRef: Long, coordinate: Lv95Coordinate, box: java.util.ArrayList<Lv95Coordinate>?, delegate: PoiOverlayDelegate, zoomLevel: Int, shouldZoom: Boolean, isGps: Boolean, locationDatabase: LocationDatabase): PoiOverlayHandler

        override fun removePoiOverlay() {
            assert(!destroyed.get())
            native_removePoiOverlay(nativeRef)
        }
        private external fun native_removePoiOverlay(_nativeRef: Long)

        override fun addAllPoisOverlay(locationDatabase: LocationDatabase, delegate: PoiOverlayDelegate): AllPoisOverlayHandler {
            assert(!destroyed.get())
            return native_addAllPoisOverlay(nativeRef, locationDatabase, delegate)
        }
        private external fun native_addAllPoisOverlay(_nativeRef: Long, locationDatabase: LocationDatabase, delegate: PoiOverlayDelegate): AllPoisOverlayHandler

        override fun removeAllPoisOverlay() {
            assert(!destroyed.get())
            native_removeAllPoisOverlay(nativeRef)
        }
        private external fun native_removeAllPoisOverlay(_nativeRef: Long)

        override fun addTourOverlay(tourId: Long, database: TourDatabase, delegate: TourOverlayCallback, moveToTour: Boolean): TourOverlayHandler {
            assert(!destroyed.get())
            return native_addTourOverlay(nativeRef, tourId, database, delegate, moveToTour)
        }
        private external fun native_addTourOverlay(_nativeRef: Long, tourId: Long, database: TourDatabase, delegate: TourOverlayCallback, moveToTour: Boolean): TourOverlayHandler

        /**
         * The colour text and TourDetail go to native code exactly as received.
         */
        override fun addTourOverlayForNavigation(tour: TourDetail, delegate: TourOverlayCallback, moveToTour: Boolean, lineColorHex: String): TourOverlayHandler {
            assert(!destroyed.get())
            return native_addTourOverlayForNavigation(nativeRef, tour, delegate, moveToTour, lineColorHex)
        }
        private external fun native_addTourOverlayForNavigation(_nativeRef: Long, tour: TourDetail, delegate: TourOverlayCallback, moveToTour: Boolean, lineColorHex: String): TourOverlayHandler

        override fun removeTourOverlay() {
            assert(!destroyed.get())
            native_removeTourOverlay(nativeRef)
        }
        private external fun native_removeTourOverlay(_nativeRef: Long)

        override fun addAllToursOverlay(database: TourDatabase, delegate: TourOverlayCallback): AllToursOverlayHandler {
            assert(!destroyed.get())
            return native_addAllToursOverlay(nativeRef, database, delegate)
        }
        private external fun native_addAllToursOverlay(_nativeRef: Long, database: TourDatabase, delegate: TourOverlayCallback): AllToursOverlayHandler

        override fun removeAllToursOverlay() {
            assert(!destroyed.get())
            native_removeAllToursOverlay(nativeRef)
        }
        private external fun native_removeAllToursOverlay(_nativeRef: Long)

        override fun setPoiBaseLayerCallback(handler: PoiBaseLayerCallback) {
            assert(!destroyed.get())
            native_setPoiBaseLayerCallback(nativeRef, handler)
        }
        private external fun native_setPoiBaseLayerCallback(_nativeRef: Long, handler: PoiBaseLayerCallback)

        override fun addVectorOverlay() {
            assert(!destroyed.get())
            native_addVectorOverlay(nativeRef)
        }
        private external fun native_addVectorOverlay(_nativeRef: Long)

        /**
         * The flag railways is the only argument that differs in kind from addGarroVanOverlay;
         * both calls hand the same three collaborator objects to native code.
         */
        override fun addRealgraphFeedbackDrawingOverlay(fallbackElevationProvider: FallbackElevationProvider, elevationDataDecoder: ElevationDataDecoder, callbacks: GarroVanLayerCallbackInterface, railways: Boolean): GarroVanLayerInterface {
            assert(!destroyed.get())
            return native_addRealgraphFeedbackDrawingOverlay(nativeRef, fallbackElevationProvider, elevationDataDecoder, callbacks, railways)
        }
        private external fun native_addRealgraphFeedbackDrawingOverlay(_nativeRef: Long, fallbackElevationProvider: FallbackElevationProvider, elevationDataDecoder: ElevationDataDecoder, callbacks: GarroVanLayerCallbackInterface, railways: Boolean): GarroVanLayerInterface

        override fun addGarroVanOverlay(fallbackElevationProvider: FallbackElevationProvider, elevationDataDecoder: ElevationDataDecoder, callbacks: GarroVanLayerCallbackInterface, forceDirectRouting: Boolean, tourType: GarroVanTourType): GarroVanLayerInterface {
            assert(!destroyed.get())
            return native_addGarroVanOverlay(nativeRef, fallbackElevationProvider, elevationDataDecoder, callbacks, forceDirectRouting, tourType)
        }
        private external fun native_addGarroVanOverlay(_nativeRef: Long, fallbackElevationProvider: FallbackElevationProvider, elevationDataDecoder: ElevationDataDecoder, callbacks: GarroVanLayerCallbackInterface, forceDirectRouting: Boolean, tourType: GarroVanTourType): GarroVanLayerInterface

        override fun removeGarroVanOverlay() {
            assert(!destroyed.get())
            native_removeGarroVanOverlay(nativeRef)
        }
        private external fun native_removeGarroVanOverlay(_nativeRef: Long)

        /**
         * tourType and speedFactor are passed together in one call, so both change at once.
         */
        override fun setGarroVanTourType(tourType: GarroVanTourType, speedFactor: Double) {
            assert(!destroyed.get())
            native_setGarroVanTourType(nativeRef, tourType, speedFactor)
        }
        private external fun native_setGarroVanTourType(_nativeRef: Long, tourType: GarroVanTourType, speedFactor: Double)

        override fun addRevisionsdienstLayer(callbacks: RevisionsdienstOverlayCallbacks): RevisionsdienstOverlayHandler {
            assert(!destroyed.get())
            return native_addRevisionsdienstLayer(nativeRef, callbacks)
        }
        private external fun native_addRevisionsdienstLayer(_nativeRef: Long, callbacks: RevisionsdienstOverlayCallbacks): RevisionsdienstOverlayHandler

        override fun removeRevisionsdienstLayer() {
            assert(!destroyed.get())
            native_removeRevisionsdienstLayer(nativeRef)
        }
        private external fun native_removeRevisionsdienstLayer(_nativeRef: Long)

        override fun addTrackerOverlay(overlayCallback: TrackerOverlayCallbacks): TrackerOverlayHandler {
            assert(!destroyed.get())
            return native_addTrackerOverlay(nativeRef, overlayCallback)
        }
        private external fun native_addTrackerOverlay(_nativeRef: Long, overlayCallback: TrackerOverlayCallbacks): TrackerOverlayHandler

        override fun removeTrackerOverlay() {
            assert(!destroyed.get())
            native_removeTrackerOverlay(nativeRef)
        }
        private external fun native_removeTrackerOverlay(_nativeRef: Long)

        /**
         * The ArrayList is passed by reference to native code; whether it is copied there is not
         * visible here.
         */
        override fun selectCalvoZo(identifiers: java.util.ArrayList<String>) {
            assert(!destroyed.get())
            native_selectCalvoZo(nativeRef, identifiers)
        }
        private external fun native_selectCalvoZo(_nativeRef: Long, identifiers: java.util.ArrayList<String>)

        override fun deselectCalvoZo(identifiers: java.util.ArrayList<String>) {
            assert(!destroyed.get())
            native_deselectCalvoZo(nativeRef, identifiers)
        }
        private external fun native_deselectCalvoZo(_nativeRef: Long, identifiers: java.util.ArrayList<String>)

        override fun selectUasActivityZone(identifier: Long) {
            assert(!destroyed.get())
            native_selectUasActivityZone(nativeRef, identifier)
        }
        private external fun native_selectUasActivityZone(_nativeRef: Long, identifier: Long)

        override fun selectRegion(type: RegionLayerType, identifier: Long) {
            assert(!destroyed.get())
            native_selectRegion(nativeRef, type, identifier)
        }
        private external fun native_selectRegion(_nativeRef: Long, type: RegionLayerType, identifier: Long)

        override fun selectGeologicalPoi(identifier: Long) {
            assert(!destroyed.get())
            native_selectGeologicalPoi(nativeRef, identifier)
        }
        private external fun native_selectGeologicalPoi(_nativeRef: Long, identifier: Long)

        override fun selectGeologicalArea(identifier: Long) {
            assert(!destroyed.get())
            native_selectGeologicalArea(nativeRef, identifier)
        }
        private external fun native_selectGeologicalArea(_nativeRef: Long, identifier: Long)

        override fun resetAllLayerSelections() {
            assert(!destroyed.get())
            native_resetAllLayerSelections(nativeRef)
        }
        private external fun native_resetAllLayerSelections(_nativeRef: Long)

        override fun setNavixPointsCallbacks(callbacks: NavixPointsOverlayCallbacks) {
            assert(!destroyed.get())
            native_setNavixPointsCallbacks(nativeRef, callbacks)
        }
        private external fun native_setNavixPointsCallbacks(_nativeRef: Long, callbacks: NavixPointsOverlayCallbacks)

        override fun setSchiessSelection(metas: java.util.ArrayList<String>) {
            assert(!destroyed.get())
            native_setSchiessSelection(nativeRef, metas)
        }
        private external fun native_setSchiessSelection(_nativeRef: Long, metas: java.util.ArrayList<String>)

        /**
         * index goes to native code unchecked, like setTimestampIndex.
         */
        override fun setSchiessFocusSelectionAt(index: Int) {
            assert(!destroyed.get())
            native_setSchiessFocusSelectionAt(nativeRef, index)
        }
        private external fun native_setSchiessFocusSelectionAt(_nativeRef: Long, index: Int)

        /**
         * A null meta crosses the native boundary as null.
         */
        override fun setSchiessFocusSelection(meta: String?) {
            assert(!destroyed.get())
            native_setSchiessFocusSelection(nativeRef, meta)
        }
        private external fun native_setSchiessFocusSelection(_nativeRef: Long, meta: String?)

        override fun clearSchiessSelection() {
            assert(!destroyed.get())
            native_clearSchiessSelection(nativeRef)
        }
        private external fun native_clearSchiessSelection(_nativeRef: Long)

        override fun clearSchiessFocusSelection() {
            assert(!destroyed.get())
            native_clearSchiessFocusSelection(nativeRef)
        }
        private external fun native_clearSchiessFocusSelection(_nativeRef: Long)

        /**
         * The three lists are passed in one call, so the status groups are updated together.
         */
        override fun updateBergbahnenStatus(open: java.util.ArrayList<String>, prep: java.util.ArrayList<String>, closed: java.util.ArrayList<String>) {
            assert(!destroyed.get())
            native_updateBergbahnenStatus(nativeRef, open, prep, closed)
        }
        private external fun native_updateBergbahnenStatus(_nativeRef: Long, open: java.util.ArrayList<String>, prep: java.util.ArrayList<String>, closed: java.util.ArrayList<String>)

        override fun removeMessenOverlay() {
            assert(!destroyed.get())
            native_removeMessenOverlay(nativeRef)
        }
        private external fun native_removeMessenOverlay(_nativeRef: Long)

        /**
         * Forwards the misspelled public method to an external of the same spelling, which is the
         * name the native side uses.
         */
        override fun addMessenOverly(callbacks: MessenOverlayCallbacks, shaderFactory: SwisstopoShaderFactory): MessenOverlayHandler {
            assert(!destroyed.get())
            return native_addMessenOverly(nativeRef, callbacks, shaderFactory)
        }
        private external fun native_addMessenOverly(_nativeRef: Long, callbacks: MessenOverlayCallbacks, shaderFactory: SwisstopoShaderFactory): MessenOverlayHandler

        /**
         * Passes nullable callbacks through unchanged and returns the native handler.
         */
        override fun addOfflineOverlay(callbacks: OfflineOverlayCallbacks?): OfflineOverlayHandler {
            assert(!destroyed.get())
            return native_addOfflineOverlay(nativeRef, callbacks)
        }
        private external fun native_addOfflineOverlay(_nativeRef: Long, callbacks: OfflineOverlayCallbacks?): OfflineOverlayHandler

        override fun removeOfflineOverlay() {
            assert(!destroyed.get())
            native_removeOfflineOverlay(nativeRef)
        }
        private external fun native_removeOfflineOverlay(_nativeRef: Long)

        /**
         * The fraction is forwarded as a Float with no range check.
         */
        override fun setLeftRightScissor(widthFraction: Float) {
            assert(!destroyed.get())
            native_setLeftRightScissor(nativeRef, widthFraction)
        }
        private external fun native_setLeftRightScissor(_nativeRef: Long, widthFraction: Float)

        override fun getPoiBaseLayerHandler(): PoiBaseLayerHandler {
            assert(!destroyed.get())
            return native_getPoiBaseLayerHandler(nativeRef)
        }
        private external fun native_getPoiBaseLayerHandler(_nativeRef: Long): PoiBaseLayerHandler

        /**
         * A null scaleDelegate is forwarded as null.
         */
        override fun addScaleDelegateToLayer(layer: BackgroundMapLayer, scaleDelegate: MapViewRendererScaleDelegate?) {
            assert(!destroyed.get())
            native_addScaleDelegateToLayer(nativeRef, layer, scaleDelegate)
        }
        private external fun native_addScaleDelegateToLayer(_nativeRef: Long, layer: BackgroundMapLayer, scaleDelegate: MapViewRendererScaleDelegate?)

        /**
         * Last forwarding method; like the rest it relies only on nativeRef, which is fixed at
         * construction and never changes.
         */
        override fun removeScaleDelegate() {
            assert(!destroyed.get())
            native_removeScaleDelegate(nativeRef)
        }
        private external fun native_removeScaleDelegate(_nativeRef: Long)
    }

    /**
     * Holds the factory that builds the native handler and returns it through the abstract type.
     */
    companion object {
        @JvmStatic
        external fun create(msdkMap: MapInterface, loaders: java.util.ArrayList<LoaderInterface>, fontLoader: FontLoaderInterface?, map: MapViewRenderer, isProd: Boolean, publicTransportCallbacks: PublicTransportOverlayCallbacks, gesperrteWanderwegeCallbacks: GesperrteWanderwegeCallbacks, genericMapSelectionCallbacks: GenericMapSelectionCallbacks, hindernisseBazlCallbacks: HindernisseBazlCallbacks, vectorOverlayCallbacks: SwisstopoVectorOverlayCallbacks, wmtsOverlayCallbacks: WmtsOverlayCallbacks, shaderFactory: SwisstopoShaderFactory, errorManager: ErrorManager, dpFactor: Float): SwisstopoAppOverlayHandler
    }
}
