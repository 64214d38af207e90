/*
 * Connects the map's POI overlay to Android by building textures for favorite and location markers
 * and passing location taps to a listener. UI code attaches that listener with setListener and
 * detaches it with clearListener. Taps that arrive with no listener attached are dropped. When the
 * context is null, every image method returns the same one-pixel texture.
 */
package app.mapui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.content.ContextCompat
import support.SingletonHolder as SettingsKey
import app.location2.FavoriteDrawable
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.Location
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import ch.admin.swisstopo.app.shared.map.PoiOverlayDelegate

class PoiOverlayCallbacks private constructor(private val context: Context?) : PoiOverlayDelegate() {
    /**
     * Built once at construction as a transparent 1×1 ARGB bitmap and reused by every image method
     * that has no context.
     */
    private val placeholderTexture = BitmapTextureHolder(
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    )

    /**
     * Null until setListener is called and again after clearListener.
     */
    private var poiListener: PoiOverlayListener? = null

    fun clearListener() {
        poiListener = null
    }
    
    fun setListener(poiOverlayListener: PoiOverlayListener) {
        this.poiListener = poiOverlayListener
    }

    /**
     * A null location is ignored, so the listener only ever receives non-null locations.
     */
    override fun didTapLocation(location: Location?) {
        // Forward the tap event to the listener
        location?.let { poiListener?.onLocationTapped(it) }
    }

    override fun favoriteImage(colorHex: String): TextureHolder {
        if (context == null) return placeholderTexture
        
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot read.
        val color = Color.parseColor(colorHex)
        // The false flag here and the true flag in smallFavoriteImage are the only difference
        // between the two favorite textures.
        val favoriteDrawable = FavoriteDrawable(context, color, false)
        return favoriteDrawable.createTextureHolder()
    }

    override fun locationImage(): TextureHolder {
        if (context == null) return placeholderTexture
        
        val locationImage = ContextCompat.getDrawable(context, R.drawable.ic_pin_info)
        return BitmapTextureHolder(locationImage!!)
    }

    override fun smallFavoriteImage(colorHex: String): TextureHolder {
        if (context == null) return placeholderTexture
        
        val color = Color.parseColor(colorHex)
        val favoriteDrawable = FavoriteDrawable(context, color, true)
        return favoriteDrawable.createTextureHolder()
    }

    companion object : SettingsKey<PoiOverlayCallbacks, Context>({ PoiOverlayCallbacks(it) })
}
