/*
 * Builds the map's legacy overlay stack and wires it to an overlay handler. Construction runs in
 * this order: the tile repository and two tile loaders are created, the renderer configuration is
 * set up, and background and foreground renderer layers are inserted into the map. The overlay
 * handler is then created from the shared loaders, font loader, error manager and callback
 * objects, and handed back to both layers. Tile requests from the engine go through
 * MapViewCallbacks to the downloader or the repository. Icon and style requests go through the
 * nested callback classes to bundled assets.
 */
package app.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatus
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatusType
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.VectorTextureHolder
import location.ErrorCode
import android.content.Context
import app.trails.TrailMarkerType
import app.map.loader.AssetFontLoader
import app.map.loader.TileDownloader
import app.map.loader.TileLoader
import app.map.ui.MapTextures
import app.map.ui.ScaleUnitProvider
import app.storage.TilesRepository
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.GeologieAreaInfo
import ch.admin.swisstopo.app.shared.Layer.GeologiePoiInfo
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.SwisstopoMapSdkLayerIndex
import ch.admin.swisstopo.app.shared.errors.AppErrorState
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GenericMapItem
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GenericMapSelectionCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GesperrteWanderwegeCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.HindernisseBazlCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportOverlayCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportStation
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleInfo
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleUnitConfiguration
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.VectorHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.MapViewCallback
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.app.shared.map.RegionInfo
import ch.admin.swisstopo.app.shared.map.RegionLayerType
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler
import ch.admin.swisstopo.app.shared.map.SwisstopoVectorOverlayCallbacks
import ch.admin.swisstopo.app.shared.map.UasActivityZone
import ch.admin.swisstopo.app.shared.map.WinterChmobRoute
import ch.admin.swisstopo.app.shared.map.WinterRouteGroup
import ch.admin.swisstopo.app.shared.map.WinterUnterkunft
import ch.admin.swisstopo.app.shared.map.WmtsOverlayCallbacks
import io.ralmetra.mapscore.shared.map.ErrorManager
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.layers.tiled.raster.wmts.WmtsCapabilitiesResource
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface

/**
 * Sets up the legacy map layers and the overlay handler together with its callbacks.
 */
class MapOverlaySetup(context: Context, mapInterface: MapInterface, legacyDensity: Float) {

    /**
     * Shared repository. It must be initialised before overlayLayerHandler, because that
     * initialiser hands `this` to MapViewCallbacks, which reads this field when loading tiles.
     */
    val resourceLoader: TilesRepository = TilesRepository.getInstance(context)
    /**
     * Two loaders, in this order: the first is built with the flag true and the repository, the
     * second with false and no repository. The overlay handler receives the list as given.
     */
    private val loaders = arrayListOf<LoaderInterface>(
        TileLoader(context, true, resourceLoader),
        TileLoader(context, false)
    )
    /**
     * One error manager instance, passed to the overlay handler.
     */
    private val errorManager: ErrorManager = ErrorManager.create()
    /**
     * Font loader backed by the app's assets, passed to the overlay handler as its style cache.
     */
    private val styleCache = AssetFontLoader(context)

    /**
     * Supplies tiles to the legacy engine. URL-based requests go through the TileDownloader
     * singleton; requests by tile position go through the owning setup's repository.
     */
    class MapViewCallbacks(private val context: Context, private val setup: MapOverlaySetup) : MapViewCallback {
        override fun loadImageTile(url: String): BitmapTextureHolder = TileDownloader.getInstance(context).loadBitmapTexture(url)
        override fun loadVectorTile(url: String): VectorHolder = TileDownloader.getInstance(context).loadVectorTexture(url)
        override val mapTilesBaseUrl: String = ""
        // The tap, long-press and rotate callbacks have empty bodies, so these gestures trigger
        // nothing here.
        override fun didTap(mapCoordinate: MapCoordinate) {}
        override fun onLongpress(mapCoordinate: MapCoordinate, radius: Int) {}
        override fun onRotate(heading: Double) {}
        // If the repository returns null, the result is a holder with no bitmap and an ERROR_404
        // status carrying ErrorCode.Generic.code, so the engine always gets a non-null holder.
        override fun loadImageTile(left: Long, top: Long, zoom: Long, layername: String): BitmapTextureHolder =
            setup.resourceLoader.loadBitmapTile(left, top, zoom, layername)
                ?: BitmapTextureHolder(null, TextureDownloadStatus(TextureDownloadStatusType.ERROR_404, ErrorCode.Generic.code))
        // Same fallback as for images, but with an empty byte array as the vector payload.
        override fun loadVectorTile(left: Long, top: Long, zoom: Long, layername: String): VectorHolder =
            setup.resourceLoader.loadVectorTile(left, top, zoom, layername)
                ?: VectorTextureHolder(ByteArray(0), TextureDownloadStatus(TextureDownloadStatusType.ERROR_404, ErrorCode.Generic.code))
    }

    /**
     * One event handler instance is shared by both renderer layers and by the callback classes
     * that load textures.
     */
    private val overlayEventHandler = OverlayEventHandler(context)
    /**
     * Wraps this setup's tile callbacks. The constructor leaks `this`, which works only because
     * resourceLoader is already set by this point.
     */
    private val overlayLayerHandler = MapLayerRenderer.ViewCallbacks(MapViewCallbacks(context, this))
    /**
     * Renderer configuration shared by both layers and the overlay handler. It uses legacyDensity
     * from the constructor, while the overlay handler uses the display density from resources.
     */
    private val overlayRenderConfig = MapLayerRenderer.create(mapInterface, overlayLayerHandler, context.resources, { }, legacyDensity)
    /**
     * Background and foreground layers differ only in their LayerPosition. They share the
     * configuration and the event handler.
     */
    private val backgroundLayer = MapLayerRenderer(overlayRenderConfig, mapInterface, overlayEventHandler, MapLayerRenderer.LayerPosition.BACKGROUND, context.resources)
    private val foregroundLayer = MapLayerRenderer(overlayRenderConfig, mapInterface, overlayEventHandler, MapLayerRenderer.LayerPosition.FOREGROUND, context.resources)
    /**
     * Assigned once in init, after both layers exist, because it needs the background layer's map
     * layer.
     */
    val overlayHandler: SwisstopoAppOverlayHandler

    init {
        // The view callbacks are disabled before any layer is inserted into the map.
        overlayLayerHandler.enabled = false
        // The background layer goes at the LEGACY_LOW index and the foreground layer at
        // LEGACY_HIGH. These indices set their stacking relative to other map layers.
        mapInterface.insertLayerAt(backgroundLayer, SwisstopoMapSdkLayerIndex.LEGACY_LOW)
        mapInterface.insertLayerAt(foregroundLayer, SwisstopoMapSdkLayerIndex.LEGACY_HIGH)

        // The literal true and the callback objects are passed positionally, so their order must
        // match the factory's parameter list.
        overlayHandler = SwisstopoAppOverlayHandler.create(
            mapInterface, loaders, styleCache, overlayRenderConfig, true,
            PublicTransportCallbacks(overlayEventHandler),
            HikingRouteCallbacks(overlayEventHandler),
            GenericSelectionCallbacks(),
            ObstacleCallbacks(overlayEventHandler),
            VectorOverlayCallbacks(context),
            WmtsCapabilitiesCallbacks(context),
            backgroundLayer.getMapLayer(),
            errorManager,
            context.resources.displayMetrics.density
        )
        // Both layers get the same handler, and only after it has been built. Until these calls
        // they hold no handler.
        backgroundLayer.setOverlayHandler(overlayHandler)
        foregroundLayer.setOverlayHandler(overlayHandler)
    }

    /**
     * Resolves texture and scale requests from bundled resources. Every show and reset callback
     * returns Unit without doing anything.
     */
    private class OverlayEventHandler(private val context: Context) : MapLayerListener {
        /**
         * Marker textures use the same obstacle-icon loader as POI icons, but tinted with the
         * orange colour resource.
         */
        override fun loadMarkerTexture(iconName: String): BitmapTextureHolder =
            MapTextures.loadObstacleIcon(context, iconName, R.color.hindernisse_orange)

        override fun loadIconTexture(iconName: String): BitmapTextureHolder =
            MapTextures.loadIconTexture(context, iconName)

        override fun loadTypeIcon(type: TrailMarkerType): BitmapTextureHolder =
            MapTextures.loadPathTypeTexture(context, type)

        override fun loadPoiIconTexture(iconName: String): BitmapTextureHolder =
            MapTextures.loadObstacleIcon(context, iconName)

        /**
         * Scale unit configuration is looked up from the context on each call.
         */
        override fun getScaleUnitConfiguration(): ScaleUnitConfiguration =
            ScaleUnitProvider.getScaleUnitConfiguration(context)

        override fun showPoi(poi: PoiBaseLayerData) = Unit

        override fun showRegion(regionInfo: RegionInfo, regionType: RegionLayerType) = Unit

        override fun showGeologyArea(geologieAreaInfo: GeologieAreaInfo) = Unit

        override fun showGeologyPoi(geologiePoiInfo: GeologiePoiInfo) = Unit

        override fun showJsonWithStatus(json: String, status: Long) = Unit

        override fun showGeoJson(json: String) = Unit

        override fun showCoordinates(points: ArrayList<Lv95Coordinate>) = Unit

        override fun showAccommodation(accommodation: WinterUnterkunft) = Unit

        override fun showStation(station: PublicTransportStation) = Unit

        override fun showCalvoZo(winterRouteGroups: ArrayList<WinterRouteGroup>, chmobRoutes: ArrayList<WinterChmobRoute>, ids: Set<String>) = Unit

        override fun showFeatureJson(json: String) = Unit

        override fun showError(state: AppErrorState) = Unit

        override fun showActivityZone(zone: UasActivityZone) = Unit

        override fun showHtmlPage(html: String) = Unit

        override fun showHtmlDialog(html: String) = Unit

        override fun showScaleInfo(scaleInfo: ScaleInfo) = Unit

        override fun resetLayers() = Unit
    }

    /**
     * Station icons come from the general icon loader, and station clicks do nothing.
     */
    private class PublicTransportCallbacks(private val handler: OverlayEventHandler) : PublicTransportOverlayCallbacks() {
        override fun didClick(station: PublicTransportStation) = Unit
        override fun image(iconName: String): TextureHolder = handler.loadIconTexture(iconName)
    }

    /**
     * Maps each trail icon request to a TrailMarkerType. For example, iconMountainBike and
     * iconVelo both return the VELOWEGE texture, iconDanger returns WARNING and iconDriving
     * returns CLOSED_PATH.
     */
    private class HikingRouteCallbacks(private val handler: OverlayEventHandler) : GesperrteWanderwegeCallbacks() {
        override fun icon(): TextureHolder = handler.loadTypeIcon(TrailMarkerType.WANDERWEGE)
        override fun iconVelo(): TextureHolder = handler.loadTypeIcon(TrailMarkerType.VELOWEGE)
        override fun iconMountainBike(): TextureHolder = handler.loadTypeIcon(TrailMarkerType.VELOWEGE)
        override fun iconDanger(): TextureHolder = handler.loadTypeIcon(TrailMarkerType.WARNING)
        override fun iconDriving(): TextureHolder = handler.loadTypeIcon(TrailMarkerType.CLOSED_PATH)
    }

    /**
     * Selections do nothing here, and the debug image is always null.
     */
    private class GenericSelectionCallbacks : GenericMapSelectionCallbacks() {
        override fun didSelectGenericMapItem(item: GenericMapItem) {}
        override fun debugImage(): TextureHolder? = null
    }

    /**
     * The plain image comes from loadPoiIconTexture, with no tint. The orange image comes from
     * loadMarkerTexture, tinted with the orange colour.
     */
    private class ObstacleCallbacks(private val handler: OverlayEventHandler) : HindernisseBazlCallbacks() {
        /**
         * Always returns false.
         */
        override fun isWellenia(): Boolean = false
        override fun image(name: String): TextureHolder = handler.loadPoiIconTexture(name)
        override fun imageOrange(name: String): TextureHolder = handler.loadMarkerTexture(name)
    }

    /**
     * The selection callbacks have empty bodies. Only the two style fallback methods do any work,
     * and both read JSON from the app's assets.
     */
    private class VectorOverlayCallbacks(private val context: Context) : SwisstopoVectorOverlayCallbacks() {
        override fun didSelectGeologieArea(geologieAreaInfo: GeologieAreaInfo?) {}
        override fun didSelectGeologiePoi(geologiePoiInfo: GeologiePoiInfo?) {}
        override fun didSelectUasActivityZone(zone: UasActivityZone?) {}
        /**
         * Maps ten specific MapLayer values to bundled style files. Any other layer throws
         * IllegalArgumentException naming that layer. For example, SKI_ROUTEN reads
         * map/layers/ski_routen_style.json.
         */
        override fun getStyleJsonFallbackStringForLayer(mapLayer: MapLayer): String {
            val assetPath = when (mapLayer) {
                MapLayer.SKI_ROUTEN -> "map/layers/ski_routen_style.json"
                MapLayer.SCHNEESCHUH_ROUTEN -> "map/layers/schneeschuh_routen_style.json"
                MapLayer.BERGBAHNEN_WINTER -> "map/layers/bergbahnen_winter_style.json"
                MapLayer.UNTERKUENFTE_WINTER -> "map/layers/unterkuenfte_winter_style.json"
                MapLayer.WILDSCHUTZGEBIETE_VECTOR -> "map/layers/wildschutzgebiete_style.json"
                MapLayer.WILDRUHEZONEN_VECTOR -> "map/layers/wildruhezonen_style.json"
                MapLayer.LUFTFAHRT_UAS_AKTIVITAETSZONEN -> "map/layers/luftfahrt_uas_aktivitaetszonen_style.json"
                MapLayer.GEOLOGIE_POIS -> "map/layers/geologie_pois_style.json"
                MapLayer.SCHWEIZMOBIL_WINTERWANDERN -> "map/layers/winterwanderwege_style.json"
                MapLayer.SCHWEIZMOBIL_SCHNEESCHUHWANDERN -> "map/layers/schneeschuhwanderwege_style.json"
                else -> throw IllegalArgumentException("Non supported MapLayer fallback style.json request: ${mapLayer.name}")
            }
            // The whole asset is read as text and the reader is closed by `use`. Every literal
            // "{BASE_URL}" is then replaced with a fixed base address, matching case-sensitively.
            // A missing asset makes `open` throw an IOException.
            return context.resources.assets.open(assetPath).bufferedReader()
                .use { it.readText() }
                .replace("{BASE_URL}", "https://static.tiles.example", false)
        }
        /**
         * Only GEOLOGIE has a bundled fallback. Every other background layer throws
         * IllegalArgumentException.
         */
        override fun getStyleJsonFallbackStringForBackgroundLayer(backgroundLayer: BackgroundMapLayer): String {
            val assetPath = when (backgroundLayer) {

                BackgroundMapLayer.GEOLOGIE -> "map/layers/geologie_500_style.json"

                else -> throw IllegalArgumentException("Non supported BackgroundMapLayer fallback style.json request: ${backgroundLayer.name}")
            }
            // Unlike the overlay styles, this text is returned without any placeholder
            // replacement.
            return context.resources.assets.open(assetPath).bufferedReader()
                .use { it.readText() }
        }
        override fun didSelectCalvoZo(groups: ArrayList<WinterRouteGroup?>?, chmobRoutes: ArrayList<WinterChmobRoute?>?, ids: HashSet<String?>?) {}
        override fun didSelectWinterUnterkunft(winterUnterkunft: WinterUnterkunft?) {}
        override fun didSelectRegion(regionInfo: RegionInfo?, regionType: RegionLayerType?) {}
        override fun didSelectCategoryPoi(poi: PoiBaseLayerData?) {}
    }

    /**
     * Builds WMTS capabilities from XML assets. The asset is read again and the resource is
     * created anew on every call, with no caching.
     */
    private class WmtsCapabilitiesCallbacks(private val context: Context) : WmtsOverlayCallbacks() {
        /**
         * Reads map/layers/snow_depth.xml in full and passes the text to
         * WmtsCapabilitiesResource.create.
         */
        override fun getSchneehoeheCapabilitiesResource(): WmtsCapabilitiesResource? {
            val xml = context.resources.assets.open("map/layers/snow_depth.xml")
                .bufferedReader().use { it.readText() }
            return WmtsCapabilitiesResource.create(xml)
        }
        /**
         * Reads map/layers/slf_wmts_capabilities.xml the same way as the method above.
         */
        override fun getSkipistenCapabilitiesResource(): WmtsCapabilitiesResource? {
            val xml = context.resources.assets.open("map/layers/slf_wmts_capabilities.xml")
                .bufferedReader().use { it.readText() }
            return WmtsCapabilitiesResource.create(xml)
        }
    }
}
