/*
 * Result for the closest station: id, distance, bounding box and a nullable shortest path id.
 * @Parcelize generates the Parcelable implementation.
 */
package ch.admin.swisstopo.app.shared.map

import android.os.Parcel
import android.os.Parcelable

import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

import kotlinx.parcelize.Parcelize

import java.io.Serializable

@Parcelize
data class ClosestStationData(val stationId: Long,
                              val distance: Double,
                              val boundingBox: RectCoord,
                              val shortestPathId: Long?) : Serializable, Parcelable
