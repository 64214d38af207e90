/*
 * Declares a tag store addressed by a numeric identifier plus a TagType, with a proxy that
 * delegates every operation to a native object over JNI. A caller gets it from the static native
 * factory with a path string, then sets or clears the tags of one identifier, reads them back,
 * fetches two type-wide tag lists, or looks up identifiers from a list of tags. Every proxy method
 * asserts the proxy is not marked destroyed, then passes its handle and arguments unchanged to the
 * matching external function.
 */
package ch.admin.swisstopo.app.shared.database

import com.snapchat.djinni.NativeObjectManager
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class TagDatabase {

    // the identifier is either tourId or locationId
    abstract fun setTags(tags: ArrayList<String>, identifier: Long, type: TagType)

    abstract fun removeAllTags(identifier: Long, type: TagType)

    abstract fun allTagsForIdentifier(identifier: Long, type: TagType): ArrayList<String>

    /**
     * Takes no identifier, only a type; this and allTagsEditMode both return type-wide lists, and
     * any difference between them is decided by the native implementation.
     */
    abstract fun allTagsOverview(type: TagType): ArrayList<String>

    abstract fun allTagsEditMode(type: TagType): ArrayList<String>

    /**
     * Goes from tags back to identifiers; whether an identifier must carry any or all of the given
     * tags is decided natively.
     */
    abstract fun allIdentifiersForTags(tags: ArrayList<String>, type: TagType): ArrayList<Long>

    companion object {

        @JvmStatic
        external fun tagDatabase(path: String): TagDatabase
    }

    /**
     * The constructor is private, so instances are built only from native code through JNI;
     * nativeRef is the handle every call passes back.
     */
    class CppProxy private constructor(private val nativeRef: Long) : TagDatabase() {
        private val destroyed = AtomicBoolean(false)

        init {
            // A zero handle is rejected before it can be registered or used by any call.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            // lets the native object be released once this proxy is collected
            NativeObjectManager.register(this, nativeRef)
        }

        private external fun native_setTags(_nativeRef: Long, tags: ArrayList<String>, identifier: Long, type: TagType)

        override fun setTags(tags: ArrayList<String>, identifier: Long, type: TagType) {
            // Kotlin assert only runs when JVM assertions are enabled; otherwise the call goes
            // straight to native code.
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_setTags(this.nativeRef, tags, identifier, type)
        }

        private external fun native_removeAllTags(_nativeRef: Long, identifier: Long, type: TagType)

        override fun removeAllTags(identifier: Long, type: TagType) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_removeAllTags(this.nativeRef, identifier, type)
        }

        private external fun native_allTagsForIdentifier(_nativeRef: Long, identifier: Long, type: TagType): ArrayList<String>

        override fun allTagsForIdentifier(identifier: Long, type: TagType): ArrayList<String> {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_allTagsForIdentifier(this.nativeRef, identifier, type)
        }

        private external fun native_allTagsOverview(_nativeRef: Long, type: TagType): ArrayList<String>

        override fun allTagsOverview(type: TagType): ArrayList<String> {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_allTagsOverview(this.nativeRef, type)
        }

        private external fun native_allTagsEditMode(_nativeRef: Long, type: TagType): ArrayList<String>

        override fun allTagsEditMode(type: TagType): ArrayList<String> {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_allTagsEditMode(this.nativeRef, type)
        }

        private external fun native_allIdentifiersForTags(_nativeRef: Long, tags: ArrayList<String>, type: TagType): ArrayList<Long>

        /**
         * The returned list holds boxed Long values, as generic JVM collections cannot hold
         * primitives.
         */
        override fun allIdentifiersForTags(tags: ArrayList<String>, type: TagType): ArrayList<Long> {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_allIdentifiersForTags(this.nativeRef, tags, type)
        }

        companion object {
            /**
             * Static, so it takes the handle as its only input and needs no proxy instance.
             */
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
