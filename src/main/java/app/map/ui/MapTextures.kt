/*
 * Builds map-engine textures and GPS styles from bundled drawables. Each texture loader returns a
 * BitmapTextureHolder that either wraps a drawable or holds a TextureDownloadStatus of ERROR_OTHER
 * with an ErrorCode, which is how a null context or an unresolved name is reported. The loaders
 * that take a name resolve it at runtime through getIdentifier, where an id of 0 means no drawable
 * of that name exists in the app package. createGpsStyle picks point and heading drawables by
 * selection state and turns a packed ARGB colour into the engine's float Color.
 */
package app.map.ui

import android.content.Context
import androidx.core.content.ContextCompat
import app.trails.TrailMarkerType
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatus
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatusType
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import gps.GpsStyleFactory
import io.ralmetra.gps.shared.gps.GpsStyleInfoInterface
import io.ralmetra.mapscore.shared.graphics.common.Color
import location.ErrorCode

internal object MapTextures {

    /** Returns an icon texture holder for the given closed path type. */
    fun loadPathTypeTexture(context: Context?, type: TrailMarkerType): BitmapTextureHolder {
        // Because this when is used as an expression, it must cover every TrailMarkerType, so each
        // marker type needs a drawable here.
        val resId = when (type) {
            TrailMarkerType.WANDERWEGE -> R.drawable.ic_closedpath_hike_m
            TrailMarkerType.VELOWEGE -> R.drawable.ic_closedpath_bicycle_m
            TrailMarkerType.CLOSED_PATH -> R.drawable.ic_closedpath_m
            TrailMarkerType.WARNING -> R.drawable.ic_closedpath_warning_m
        }
        // A null context gives an empty holder with the Mctx code. With a context, the drawable
        // from getDrawable is asserted non-null.
        return if (context != null) BitmapTextureHolder(ContextCompat.getDrawable(context, resId)!!)
        else BitmapTextureHolder(
            null,
            TextureDownloadStatus(TextureDownloadStatusType.ERROR_OTHER, ErrorCode.Mctx.code),
        )
    }

    /**
     * The selected state uses the smaller point and heading images. Both states use the same
     * highlight colour.
     */
    fun createGpsStyle(context: Context, isSelected: Boolean): GpsStyleInfoInterface {
        val dot: Int
        val arrow: Int
        if (isSelected) {
            dot = R.drawable.ic_gps_point_image_small
            arrow = R.drawable.ic_gps_heading_image_small
        } else {
            dot = R.drawable.ic_gps_point_image
            arrow = R.drawable.ic_gps_heading_image
        }
        // c is a packed ARGB int, so each channel is shifted out and scaled to 0..1. For example,
        // 0xFF3366CC gives red 0.2, green 0.4, blue 0.8 and alpha 1.0, passed in r, g, b, a order.
        val c = ContextCompat.getColor(context, R.color.primary_1_highlight)
        return GpsStyleFactory.createStyle(
            ContextCompat.getDrawable(context, dot),
            ContextCompat.getDrawable(context, arrow),
            Color(
                ((c shr 16) and 0xFF) / 255f,
                ((c shr 8) and 0xFF) / 255f,
                (c and 0xFF) / 255f,
                ((c shr 24) and 0xFF) / 255f,
            ),
        )
    }

    /** Loads a pre-bundled obstacle icon from drawables (ic_obstacle_{name}). */
    fun loadObstacleIcon(context: Context?, iconName: String?, tintColor: Int? = null): BitmapTextureHolder {
        // A null name is reported with the Rbie code before any resource lookup takes place.
        if (iconName == null) {
            return BitmapTextureHolder(
                null,
                TextureDownloadStatus(TextureDownloadStatusType.ERROR_OTHER, ErrorCode.Rbie.code),
            )
        }
        // Android resource names must be lowercase, so an icon name of "Barrier" is looked up as
        // ic_obstacle_barrier.
        val resName = "ic_obstacle_" + iconName.lowercase()
        return context?.let {
            // getIdentifier returns 0 when the package has no drawable with this name, which
            // selects the MISSING_ICON branch below.
            val id = it.resources.getIdentifier(resName, "drawable", it.packageName)
            if (id != 0) {
                val drawable = ContextCompat.getDrawable(it, id)
                // tintColor is a colour resource id, not a colour value, so it is resolved through
                // getColor before it is applied as the tint.
                tintColor?.let { c ->
                    val color = ContextCompat.getColor(it, c)
                    drawable?.setTint(color)
                }
                BitmapTextureHolder(drawable!!)
            } else {
                // The error code carries the name as the caller passed it, not the lowercased
                // resource name.
                BitmapTextureHolder(
                    null,
                    TextureDownloadStatus(
                        TextureDownloadStatusType.ERROR_OTHER,
                        ErrorCode.MISSING_ICON(iconName).code,
                    ),
                )
            }
        } ?: BitmapTextureHolder(
            null,
            TextureDownloadStatus(TextureDownloadStatusType.ERROR_OTHER, ErrorCode.Mctx.code),
        )
    }

    /** Loads an icon from drawables. */
    fun loadIconTexture(context: Context?, iconName: String): BitmapTextureHolder {
        // Drawable resource names use '_' instead of '-'.
        val name = iconName.replace('-', '_')
        // For example, "trail-sign" is looked up as trail_sign. A null context falls through to
        // the Mctx error holder.
        return context?.let {
            val id = it.resources.getIdentifier(name, "drawable", it.packageName)
            if (id != 0) {
                BitmapTextureHolder(ContextCompat.getDrawable(it, id)!!)
            } else {
                // The missing-icon code keeps the hyphenated name that the caller passed in.
                BitmapTextureHolder(
                    null,
                    TextureDownloadStatus(
                        TextureDownloadStatusType.ERROR_OTHER,
                        ErrorCode.MISSING_ICON(iconName).code,
                    ),
                )
            }
        } ?: BitmapTextureHolder(
            null,
            TextureDownloadStatus(TextureDownloadStatusType.ERROR_OTHER, ErrorCode.Mctx.code),
        )
    }
}
