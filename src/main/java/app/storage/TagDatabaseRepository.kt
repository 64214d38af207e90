/*
 * Wraps a TagDatabase opened on the app-private "TagsDatabase.sqlite" file in one shared instance,
 * which the companion's SettingsKey holder builds from a Context. Each suspend method hands its
 * arguments to the matching TagDatabase call inside coroutineScope and returns that call's list
 * unchanged.
 */
package app.storage

import android.content.Context
import ch.admin.swisstopo.app.shared.database.TagDatabase
import ch.admin.swisstopo.app.shared.database.TagType
import kotlinx.coroutines.coroutineScope
import support.SingletonHolder as SettingsKey

class TagDatabaseRepository private constructor(context: Context) {

    /**
     * The file path is resolved through getDatabasePath, so the tag database lives in the app's
     * own database directory.
     */
    private val tagDatabase = TagDatabase.tagDatabase(context.getDatabasePath("TagsDatabase.sqlite").absolutePath)

    val database: TagDatabase
        get() = tagDatabase

    suspend fun loadIdentifiersForTags(tags: ArrayList<String>, tagType: TagType): ArrayList<Long> {
        // coroutineScope starts no new dispatcher, so the database call runs on whatever context
        // the caller uses.
        return coroutineScope { database.allIdentifiersForTags(tags, tagType) }
    }

    suspend fun loadTagsEditMode(tagType: TagType): ArrayList<String> {
        return coroutineScope { database.allTagsEditMode(tagType) }
    }

    suspend fun loadTagsForIdentifier(identifier: Long, tagType: TagType): ArrayList<String> {
        return coroutineScope { database.allTagsForIdentifier(identifier, tagType) }
    }

    suspend fun loadTagsOverview(tagType: TagType): ArrayList<String> {
        return coroutineScope { database.allTagsOverview(tagType) }
    }

    suspend fun setTags(tags: ArrayList<String>, identifier: Long, tagType: TagType) {
        coroutineScope { database.setTags(tags, identifier, tagType) }
    }

    /**
     * Because the constructor is private, callers obtain the repository only through this
     * companion holder.
     */
    companion object : SettingsKey<TagDatabaseRepository, Context>(::TagDatabaseRepository)
}
