/*
 * Exposes the map size, zoom range and bounds held by a native object. The abstract class lists
 * the values, and CppProxy answers every read by passing its native reference to an external
 * getter. Nothing is cached, so each property access crosses into native code. Bounds are read one
 * side at a time, and each side takes an extended flag that is forwarded unchanged.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Configuration of a map
 */
abstract class LegacyMapConfig {
    abstract val mapWidth: Int

    abstract val mapHeight: Int

    abstract val minZoom: Float

    abstract val maxZoom: Float

    abstract fun getBoundsLeft(extended: Boolean): Int

    abstract fun getBoundsRight(extended: Boolean): Int

    abstract fun getBoundsTop(extended: Boolean): Int

    abstract fun getBoundsBottom(extended: Boolean): Int

    /**
     * Only this class can call the constructor; a zero reference throws IllegalStateException
     * before the proxy is registered with NativeObjectManager.
     */
    class CppProxy private constructor(private val nativeRef: Long) : LegacyMapConfig() {
        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) error("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override val mapWidth: Int
            get() {
                // With JVM assertions disabled this check is skipped, and the read goes directly
                // to native code.
                assert(!destroyed.get())
                return native_getMapWidth(nativeRef)
            }

        /**
         * mapHeight is a computed getter, not a stored value, so two reads each call into native
         * code and return whatever the native side reports at that moment.
         */
        override val mapHeight: Int
            get() {
                assert(!destroyed.get())
                return native_getMapHeight(nativeRef)
            }

        override val minZoom: Float
            get() {
                assert(!destroyed.get())
                return native_getMinZoom(nativeRef)
            }

        override val maxZoom: Float
            get() {
                assert(!destroyed.get())
                return native_getMaxZoom(nativeRef)
            }

        /**
         * Building one rectangle takes four separate native calls, one per side, each normally
         * given the same extended value.
         */
        override fun getBoundsLeft(extended: Boolean): Int {
            assert(!destroyed.get())
            return native_getBoundsLeft(this.nativeRef, extended)
        }

        override fun getBoundsRight(extended: Boolean): Int {
            assert(!destroyed.get())
            return native_getBoundsRight(this.nativeRef, extended)
        }

        override fun getBoundsTop(extended: Boolean): Int {
            assert(!destroyed.get())
            return native_getBoundsTop(this.nativeRef, extended)
        }

        override fun getBoundsBottom(extended: Boolean): Int {
            assert(!destroyed.get())
            return native_getBoundsBottom(this.nativeRef, extended)
        }

        /**
         * Each external getter takes the raw reference as its first argument; the Kotlin side
         * supplies this.nativeRef, which init has already checked to be non-zero.
         */
        private external fun native_getMapWidth(_nativeRef: Long): Int

        private external fun native_getMapHeight(_nativeRef: Long): Int

        private external fun native_getMinZoom(_nativeRef: Long): Float

        private external fun native_getMaxZoom(_nativeRef: Long): Float

        private external fun native_getBoundsLeft(_nativeRef: Long, extended: Boolean): Int

        private external fun native_getBoundsRight(_nativeRef: Long, extended: Boolean): Int

        private external fun native_getBoundsTop(_nativeRef: Long, extended: Boolean): Int

        private external fun native_getBoundsBottom(_nativeRef: Long, extended: Boolean): Int

        /**
         * nativeDestroy is static, so it can be called with only the reference and needs no live
         * proxy.
         */
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
