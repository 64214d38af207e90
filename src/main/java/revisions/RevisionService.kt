/*
 * Builds a revision report from a list of coordinates and submits it through a Retrofit feedback
 * API. reportRevision runs on the IO dispatcher and first exports the coordinates as one line
 * through the location repository, returning null if that export yields null. Only then does it
 * build a map permalink from the stored layer selection, the last coordinate and the zoom, and
 * encode at most one image attachment as a Base64 JPEG. Because the attachment pipeline is a lazy
 * sequence, files after the first decodable one are never read. Instances come from the
 * SingletonHolder companion, since the constructor is private.
 */
package revisions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Size
import support.SingletonHolder
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.storage.AppPreferences
import app.storage.LocationDatabaseRepository
import app.util2.UserAgent
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.database.Location
import ch.admin.swisstopo.app.shared.database.LocationLabel
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.revisions.network.RevisionReportAttachment
import ch.admin.swisstopo.revisions.network.RevisionReportRequestBody
import ch.admin.swisstopo.revisions.network.RevisionResponse
import retrofit2.converter.moshi.MoshiConverterFactory
import feedback.RevisionFeedbackApi
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import location.CacheProvider
import location.ErrorInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RevisionService private constructor(context: Context) {
    /**
     * OkHttp application interceptors run in the order they are added, so each request passes the
     * language header, cache, error and user agent interceptors in that sequence.
     */
    private val api: RevisionFeedbackApi = Retrofit.Builder()
        .client(OkHttpClient.Builder()
            .addInterceptor(AcceptLanguageInterceptor())
            .addInterceptor(CacheProvider.getInstance(context))
            .addInterceptor(ErrorInterceptor())
            .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
            .build())
        .baseUrl("https://api.example")
        .addConverterFactory(MoshiConverterFactory.create())
        .build()
        .create(RevisionFeedbackApi::class.java)
    /**
     * Supplies the selected background layer and overlay layer descriptions that buildPermalinkUrl
     * turns into the layers parameter.
     */
    private val mapLayers = AppPreferences.getInstance(context)
    private val locations = LocationDatabaseRepository.getInstance(context)
    /**
     * Read once when the service is created, so a later change of language resource is not
     * reflected in permalinks from this instance.
     */
    private val language = context.getString(R.string.language_key)

    // Only the first attachment that can be decoded is sent
    private fun buildAttachment(attachments: List<File>): RevisionReportAttachment? =
        attachments.asSequence()
            .mapNotNull { BitmapFactory.decodeFile(it.path) }
            .mapNotNull { it.scaleToFit(Size(MAX_WIDTH, MAX_HEIGHT)) }
            .map { it.toJpegBytes(quality = JPEG_QUALITY) }
            .map { Base64.encodeToString(it, Base64.NO_WRAP) }
            .firstOrNull()
            ?.let { attachment ->
                RevisionReportAttachment(
                    "image.jpg",
                    "image/jpg",
                    attachment,
                )
            }

    /**
     * Compresses into an in-memory buffer and returns its bytes; buildAttachment passes
     * JPEG_QUALITY as the quality.
     */
    private fun Bitmap.toJpegBytes(quality: Int) =
        ByteArrayOutputStream().use { byteStream ->
            compress(Bitmap.CompressFormat.JPEG, quality, byteStream)
            byteStream.toByteArray()
        }

    private suspend fun buildLocations(lv95Coords: ArrayList<Lv95Coordinate>): String? {
        // Each coordinate becomes a Location with zero ids, empty label fields and the converted
        // coordinate used both as position and as a one-point list; a null export makes
        // reportRevision return null.
        val legacyLocations = lv95Coords.map {
            Location(
                0, 0,
                LocationLabel("", "", ""),
                0.0,
                it.toLegacyCoordinate(),
                arrayListOf(it.toLegacyCoordinate()),
                0,
            )
        }
        return locations.exportLocationsAsLine(ArrayList(legacyLocations))
    }

    /**
     * The real background goes first in the layers parameter while bgLayer is set to voidLayer;
     * background "a" with selected layers "b" and "c" gives layers=a,b,c, and with none selected
     * gives layers=a. Layers whose layerWmtsId is null are dropped.
     */
    private fun buildPermalinkUrl(lv95Coords: ArrayList<Lv95Coordinate>, zoom: Float): String {
        val bgLayer = MapLayerSettingsFactory.permalinkBackgroundWmtsId(mapLayers.selectedBackgroundLayer)
        val selectedLayers = mapLayers.getSelectedMapLayerDescriptions()
            .mapNotNull { layer -> MapLayerSettingsFactory.layerWmtsId(layer.mapLayer) }
            .joinToString(",")
        val foregroundLayers = buildString {
            append(bgLayer)
            if (selectedLayers.isNotEmpty()) append(",$selectedLayers")
        }
        // last() throws NoSuchElementException on an empty list; the map is centred on the final
        // coordinate, not on the midpoint of all of them.
        val mapCenter = lv95Coords.last()

        return "https://map.geo.admin.ch/?" +
            "bgLayer=voidLayer" +
            "&layers=$foregroundLayers" +
            "&E=${mapCenter.east}" +
            "&N=${mapCenter.north}" +
            "&zoom=${zoom}" +
            "&lang=$language"
    }

    /**
     * Returns whatever submitRevision returns; a null from the location export ends the call
     * before any layer lookup, image decoding or network request.
     */
    suspend fun reportRevision(
        coords: ArrayList<Lv95Coordinate>,
        zoom: Float,
        text: String,
        emailAddress: String,
        attachments: List<File>,
    ): RevisionResponse? = withContext(Dispatchers.IO) {
        val exportedLocations = buildLocations(coords) ?: return@withContext null
        val body = RevisionReportRequestBody(
            text,
            buildPermalinkUrl(coords, zoom),
            exportedLocations,
            buildAttachment(attachments),
            emailAddress,
        )
        api.submitRevision(body)
    }

    /**
     * Shrinks to fit the box, never enlarges, and keeps the aspect ratio: 4000x3000 gives width
     * scale 0.25 and height scale 0.333, so scale 0.25 and 1000x750; 800x600 keeps scale 1.0 and
     * its size. Filtering is off.
     */
    private fun Bitmap.scaleToFit(targetSize: Size): Bitmap? {
        val currentSize = Size(width, height)
        val widthScale = minOf(1.0, targetSize.width.toDouble() / currentSize.width)
        val heightScale = minOf(1.0, targetSize.height.toDouble() / currentSize.height)
        val scale = minOf(widthScale, heightScale)
        val scaledSize = Size(
            (currentSize.width * scale).roundToInt(),
            (currentSize.height * scale).roundToInt(),
        )
        return Bitmap.createScaledBitmap(this, scaledSize.width, scaledSize.height, false)
    }

    /**
     * The companion doubles as the singleton factory keyed by Context; the constants bound
     * attachments to a 1000 by 1000 box.
     */
    companion object : SingletonHolder<RevisionService, Context>(::RevisionService) {
        private const val MAX_WIDTH = 1000
        private const val MAX_HEIGHT = 1000
        private const val JPEG_QUALITY = 80
    }
}
