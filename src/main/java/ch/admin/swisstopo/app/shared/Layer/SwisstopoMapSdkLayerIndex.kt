/*
 * Names integer layer indices as companion constants and defines a proxy subclass that holds a
 * native handle, rejects a zero handle, and registers itself with djinni's NativeObjectManager
 * when constructed.
 */
package ch.admin.swisstopo.app.shared.Layer

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class SwisstopoMapSdkLayerIndex {
    /**
     * These are plain Int vals, not declared in numeric order: UAS_ACTIVITY_ZONES is 24 yet sits
     * before CATEGORY_SEARCH at 16.
     */
    companion object {
        val BACKGROUND_RIGHT = 0
        val BACKGROUND_LEFT = 1
        val SCHNEEHOEHE = 3
        val WILDRUHEZONEN = 4
        val WILDSCHUTZGEBIETE = 5
        val LEGACY_LOW = 7
        val SKIPISTEN = 8
        val SCHNEESCHUH_ROUTEN = 9
        val CHMOB_SCHNEESCHUHWANDERWEGE = 10
        val CHMOB_WINTERWANDERWEGE = 11
        val SKI_ROUTEN = 12
        val GEOLOGIE_POIS = 13
        val BERGBAHNEN_WINTER = 14
        val UNTERKUENFTE_WINTER = 15
        val UAS_ACTIVITY_ZONES = 24
        val CATEGORY_SEARCH = 16
        val SMART_DRAWING = 17
        val ROUTING_DIMMING_LAYER = 18
        val ROUTING_LINE_ALTERNATIVES = 19
        val ROUTING_LINE = 20
        val ROUTING_STOPS_ICON = 21
        val ROUTING_TRANSFER_ICON = 22
        val ROUTING_ROUTE_NAME_ICON = 23
        val LEGACY_HIGH = 25
        val GPS_LAYER = 50
    }

    class CppProxy private constructor(nativeRef: Long) : SwisstopoMapSdkLayerIndex() {
        private val destroyed: AtomicBoolean = AtomicBoolean(false)
        private val nativeRef: Long

        init {
            // error throws IllegalStateException, so a zero handle fails before this.nativeRef is
            // set or anything is registered.
            if (nativeRef == 0L) error("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
