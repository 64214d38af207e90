/*
 * Declares conversions and measurements between LV95, WGS84, CH1903, MGRS and map coordinates as
 * static external functions, so the work runs in native code and callers need no instance. The
 * CppProxy subclass only wraps a native handle.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class CoordinateSystemHelper() {
    companion object {
        @JvmStatic external fun lv95ToCh1903(coordinate: Lv95Coordinate): Ch1903Coordinate
        @JvmStatic external fun lv95ToMgrs(coordinate: Lv95Coordinate): MgrsResult
        @JvmStatic external fun lv95ToWgs84(coordinate: Lv95Coordinate): Wgs84Coordinate
        @JvmStatic external fun wgs84ToLv95(coordinate: Wgs84Coordinate): Lv95Coordinate
        @JvmStatic external fun distance(start: Lv95Coordinate, end: Lv95Coordinate): Float
        @JvmStatic external fun distanceToLine(lineStart: Lv95Coordinate, lineEnd: Lv95Coordinate, point: Lv95Coordinate): LineDistanceResult
        @JvmStatic external fun wgs84ToMap(coordinate: Wgs84Coordinate): MapCoordinate
        @JvmStatic external fun mapToLv95(coordinate: MapCoordinate): Lv95Coordinate
        @JvmStatic external fun lv95ToMap(coordinate: Lv95Coordinate): MapCoordinate
        /**
         * The result is nullable, so callers must handle null for input the native side cannot
         * turn into a coordinate.
         */
        @JvmStatic external fun parseAnyFormatAndReturnLv95(input: String): Lv95Coordinate?
        @JvmStatic external fun wgs84ToLv95Altitude(coordinate: Wgs84Coordinate, altitudeWgs84: Float): Float
        @JvmStatic external fun mapLengthInMeters(mapLength: Float): Float
        @JvmStatic external fun meterInMapLength(meters: Float): Float
        @JvmStatic external fun formatWgs84(coordinate: Wgs84Coordinate): String
        @JvmStatic external fun formatWgs84Twoline(coordinate: Wgs84Coordinate): String
        @JvmStatic external fun zoomSwisstopoToMap(zoomSwisstopo: Int): Float
        @JvmStatic external fun zoomSwisstopoSearchToSwisstopoMap(searchZoom: Int): Int
    }

    // Proxy for an instance that lives in native code
    class CppProxy private constructor(nativeRef: Long) : CoordinateSystemHelper() {
        private val destroyed = AtomicBoolean(false)
        private val nativeRef: Long

        /**
         * The constructor is private, so a proxy is created from the native side and never from
         * Kotlin callers.
         */
        init {
            // A zero handle throws before registration, so no proxy ever holds a null native
            // pointer.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            this.nativeRef = nativeRef
            // Registering with djinni's NativeObjectManager ties the native object's release to
            // this proxy's lifetime, which is why each proxy class declares nativeDestroy.
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }
    }
}
