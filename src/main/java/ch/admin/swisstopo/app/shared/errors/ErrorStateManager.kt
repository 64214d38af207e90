/*
 * Declares the error-state operations and backs them with CppProxy, a JVM handle that forwards
 * each call through JNI to a native object named by nativeRef. Instances come only from the native
 * create(), since outside code can reach neither constructor. Listeners, the ErrorManager and the
 * ignored codes are all passed as JVM references to native code, and no state is kept on the JVM
 * side beyond the native pointer and the destroyed flag.
 */
package ch.admin.swisstopo.app.shared.errors

import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.ErrorManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The main error state manager abstraction.
 */
abstract class ErrorStateManager internal constructor() {
    /**
     * Takes a map from a String key to a set of code strings, and the whole map crosses JNI in a
     * single call.
     */
    abstract fun addIgnoredErrorCodes(codes: HashMap<String, HashSet<String>>)

    abstract fun addErrorListener(listener: AppErrorListener)

    abstract fun removeErrorListener(listener: AppErrorListener)

    abstract fun setErrorManager(errorManager: ErrorManager)

    /**
     * The constructor is private, so only native code builds proxies, passing the address of its
     * object as nativeRef.
     */
    class CppProxy private constructor(
        private val nativeRef: Long,
    ) : ErrorStateManager() {
        private val destroyed = AtomicBoolean(false)

        init {
            // A zero reference means there is no native object, so construction fails here instead
            // of letting later calls forward a null pointer.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            // Registration ties the release of the native object to this proxy, with nativeDestroy
            // as the matching release call.
            NativeObjectManager.register(this, nativeRef)
        }

        override fun addIgnoredErrorCodes(codes: HashMap<String, HashSet<String>>) {
            // Kotlin assert runs only when JVM assertions are enabled; otherwise the call is
            // forwarded regardless of destroyed.
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_addIgnoredErrorCodes(this@CppProxy.nativeRef, codes)
        }
        override fun addErrorListener(listener: AppErrorListener) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_addErrorListener(this@CppProxy.nativeRef, listener)
        }
        override fun removeErrorListener(listener: AppErrorListener) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_removeErrorListener(this@CppProxy.nativeRef, listener)
        }
        override fun setErrorManager(errorManager: ErrorManager) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setErrorManager(this@CppProxy.nativeRef, errorManager)
        }

        // Each external function gets the native pointer as its first argument so the JNI side can
        // reach the object behind this proxy.
        private external fun native_addIgnoredErrorCodes(_nativeRef: Long, codes: HashMap<String, HashSet<String>>)
        private external fun native_addErrorListener(_nativeRef: Long, listener: AppErrorListener)
        private external fun native_removeErrorListener(_nativeRef: Long, listener: AppErrorListener)
        private external fun native_setErrorManager(_nativeRef: Long, errorManager: ErrorManager)

        // nativeDestroy is static so it can free a native object by its reference alone, without a
        // live proxy.
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }

    /**
     * This returns an instance built by native code, and the internal constructor keeps other
     * modules from subclassing.
     */
    companion object {
        @JvmStatic
        external fun create(): ErrorStateManager
    }
}
