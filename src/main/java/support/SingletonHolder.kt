/*
 * Creates one instance lazily from the first argument it receives and returns that instance on
 * every later call, whatever argument is passed. It uses double-checked locking.
 */
package support

/**
 * A generic singleton holder with constructor parameter support.
 */
open class SingletonHolder<out T : Any, in A>(creator: ((A) -> T)) {
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator!!(arg).also {
            instance = it
            // The creator is dropped after use, so it and anything it captured can be collected.
            creator = null
        }
    }

    fun from(arg: A): T = getInstance(arg)

    operator fun get(arg: A): T = getInstance(arg)

    /**
     * Volatile so the unlocked first read sees a fully published instance.
     */
    @Volatile
    private var instance: T? = null
}
