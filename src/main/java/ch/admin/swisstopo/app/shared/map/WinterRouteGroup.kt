/*
 * Groups winter routes under one target name with an optional altitude. It parcels the name, then
 * the altitude behind a 0/1 flag, then the route count, then each route in WinterRoute's own
 * parcel layout. createFromParcel reads these back in the same sequence.
 */
package ch.admin.swisstopo.app.shared.map

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class WinterRouteGroup(
    val targetName: String,
    val targetAltitude: Double?,
    val routes: ArrayList<WinterRoute>
): Serializable, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // WinterRouteGroup -> Parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with (dest) {
            writeString(targetName)
            if (targetAltitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(targetAltitude)
            }
            // The count comes before the routes so that the reader knows how many to read. An
            // empty list writes only 0, and reading it rebuilds an empty list.
            writeInt(routes.size)
            routes.forEach { route ->
                route.writeToParcel(this, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<WinterRouteGroup> {
        // Parcel -> WinterRouteGroup
        override fun createFromParcel(parcel: Parcel): WinterRouteGroup {
            return with(parcel) {
                val targetName = readString()!!
                val altitude = if (0 != readInt()) {
                    readDouble()
                } else null
                val routeCount = readInt()
                // Inside apply, this is the list, so the parcel is passed as this@with. The
                // capacity is set to the count read from the parcel.
                val routes = ArrayList<WinterRoute>(routeCount).apply {
                    (0 until routeCount).forEach { _ ->
                        add(WinterRoute.CREATOR.createFromParcel(this@with))
                    }
                }
                WinterRouteGroup(targetName, altitude, routes)
            }
        }

        override fun newArray(size: Int): Array<WinterRouteGroup?> {
            return arrayOfNulls(size)
        }
    }
}
