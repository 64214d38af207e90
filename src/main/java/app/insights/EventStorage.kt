/*
 * Keeps analytics events and pending upload batches in memory and mirrors each collection to its
 * own JSON file in an "app-insights" folder under the app cache directory. init must run first to
 * create the folder and load both files. After that, each add, clear or batch step changes the
 * in-memory list or map and then rewrites the whole matching file. createBatchFromCurrentEvents
 * moves all queued events into a new batch keyed by a random UUID, and removePendingBatch drops a
 * batch by that key. Each collection has its own mutex, and when both are needed the events lock
 * is taken before the batches lock.
 */
package app.insights

import android.content.Context
import ch.ubique.android.telmeto.models.Event
import ch.ubique.android.telmeto.models.EventBatch
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EventStorage private constructor(storageDirectory: File) {

    companion object {
        @Volatile private var instance: EventStorage? = null
        /**
         * Double-checked locking: the volatile read returns at once after the first build, and the
         * synchronized block lets only one racing caller construct the instance.
         */
        fun getInstance(context: Context): EventStorage {
            instance?.let { return it }

            synchronized(this) {
                if (instance == null) {
                    instance = EventStorage(context.cacheDir)
                }

                return instance!!
            }
        }
    }

    private val directory = File(storageDirectory, "app-insights")
    private val eventsFile = File(directory, "events.json")
    /**
     * The save helpers take no lock, so callers hold the matching mutex around them; Mutex is not
     * reentrant, so code holding it must not call addEvent or similar again.
     */
    private val eventsMutex = Mutex()
    private val batchesFile = File(directory, "batches.json")
    private val batchesMutex = Mutex()

    private val moshi = Moshi.Builder().build()
    private val eventsAdapter = moshi.adapter<List<Event>>(
        Types.newParameterizedType(List::class.java, Event::class.java)
    )
    private val batchesAdapter = moshi.adapter<Map<String, EventBatch>>(
        Types.newParameterizedType(
            MutableMap::class.java, String::class.java, EventBatch::class.java
        )
    )


    private val events = mutableListOf<Event>()
    private val batches = mutableMapOf<String, EventBatch>()

    suspend fun addEvent(event: Event) {
        eventsMutex.withLock {
            events.add(event)
            saveEvents()
        }
    }

    suspend fun addEvents(events: List<Event>) {
        // Returning early keeps an empty list from rewriting the file.
        if (events.isEmpty()) return

        eventsMutex.withLock {
            this.events.addAll(events)
            saveEvents()
        }
    }

    suspend fun clearEvents() {
        eventsMutex.withLock {
            events.clear()
            saveEvents()
        }
    }

    /**
     * Returns null when nothing is queued; otherwise the new key and batch, which stays stored
     * until removePendingBatch gets that key.
     */
    suspend fun createBatchFromCurrentEvents(appId: String): Pair<String, EventBatch>? {
        eventsMutex.withLock {
            // A snapshot, because the live list is cleared below, which would otherwise empty the
            // batch's events too.
            val copied = events.toList()
            if (copied.isEmpty()) return null

            val uuid = UUID.randomUUID().toString()
            val batch = EventBatch(appId = appId, events = copied)
            // The batch is saved before events are cleared, so if the process stops between the
            // two writes the events sit in both files rather than in neither.
            batchesMutex.withLock {
                batches[uuid] = batch

                saveBatches()
            }
            events.clear()
            saveEvents()

            return uuid to batch
        }
    }

    /**
     * toMap makes a shallow copy; the EventBatch values are the same objects held in storage.
     */
    fun getBatchesCopy(): Map<String, EventBatch> {
        return batches.toMap()
    }

    suspend fun init() {
        // The SDK and the upload worker both call this on the one instance: the files are read once,
        // so stored events are not added to memory twice.
        initMutex.withLock {
            if (initialized) return
            withContext(Dispatchers.IO) {
                directory.mkdirs()

                loadEvents()
                loadBatches()
            }
            initialized = true
        }
    }

    /**
     * Set only after both loads finish, so an init cancelled midway leaves it false and a later
     * call loads again.
     */
    @Volatile private var initialized = false
    private val initMutex = Mutex()

    private suspend fun loadBatches() = withContext(Dispatchers.IO) {
        // A missing file leaves the map as is; any read or parse exception is swallowed the same
        // way, and a JSON null adds nothing.
        if (!batchesFile.exists()) return@withContext

        try {
            batchesFile.readText().let { text ->
                val loaded = batchesAdapter.fromJson(text)
                batches.putAll(loaded ?: emptyMap())
            }
        } catch (ignored: Exception) {
        }
    }

    private suspend fun loadEvents() = withContext(Dispatchers.IO) {
        if (!eventsFile.exists()) return@withContext

        try {
            eventsFile.readText().let { text ->
                val loaded = eventsAdapter.fromJson(text)
                // addAll appends to what is already in memory, which is why init must load only
                // once.
                events.addAll(loaded ?: emptyList())
            }

        } catch (ignored: Exception) {
        }
        
    }

    suspend fun removePendingBatch(uuid: String) {
        batchesMutex.withLock {
            batches.remove(uuid)
            saveBatches()
        }
    }

    /**
     * The whole map is serialised each time, so the file matches memory after each successful
     * write; write errors are swallowed and the file then lags behind.
     */
    private suspend fun saveBatches() = withContext(Dispatchers.IO) {
        try {
            val json = batchesAdapter.toJson(batches)
            batchesFile.writeText(json)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Callers hold eventsMutex, since the live list is read while it is serialised.
     */
    private suspend fun saveEvents() {
        withContext(Dispatchers.IO) {
            try {
                eventsFile.writeText(eventsAdapter.toJson(events))
            } catch (ignored: Exception) {
            }
        }
    }

}
