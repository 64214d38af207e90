/*
 * Checks that tags are kept per item id and per TagType. Id 7 carries different tags as a tour and
 * as a location, and lookups by tag return only ids of the given type. Calling setTags again
 * replaces an item's whole set.
 */
package app.storage

import ch.admin.swisstopo.app.shared.database.TagType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Tags on tours and places, as TagsFragment and the favourites/tours view models use them. */
@RunWith(RobolectricTestRunner::class)
class TagDatabaseRepositoryTest {

    @Test
    fun tagsAreKeptPerItemAndFindTheirItems() = runBlocking {
        val repo = TagDatabaseRepository.getInstance(RuntimeEnvironment.getApplication())
        repo.setTags(arrayListOf("Alpen", "Sommer"), 7, TagType.TOUR)
        repo.setTags(arrayListOf("Sommer"), 8, TagType.TOUR)
        repo.setTags(arrayListOf("Zuhause"), 7, TagType.LOCATION)

        assertEquals(listOf("Alpen", "Sommer"), repo.loadTagsForIdentifier(7, TagType.TOUR).sorted())
        // "Sommer" is on both tours 7 and 8. The ids are sorted because their order is not part of
        // the check.
        assertEquals(listOf(7L, 8L), repo.loadIdentifiersForTags(arrayListOf("Sommer"), TagType.TOUR).sorted())
        assertEquals(listOf(7L), repo.loadIdentifiersForTags(arrayListOf("Alpen"), TagType.TOUR).toList())
        // The location overview lists only "Zuhause", with none of the tour tags, even though both
        // belong to id 7.
        assertEquals(listOf("Zuhause"), repo.loadTagsOverview(TagType.LOCATION).toList())

        // Replacing the tags of an item drops the old ones.
        repo.setTags(arrayListOf("Winter"), 7, TagType.TOUR)
        // After the replace, tour 7 has only "Winter"; "Alpen" and "Sommer" are gone.
        assertEquals(listOf("Winter"), repo.loadTagsForIdentifier(7, TagType.TOUR).toList())
        // "Sommer" now finds only tour 8, so the replace also removed tour 7 from the lookup by
        // that tag.
        assertEquals(listOf(8L), repo.loadIdentifiersForTags(arrayListOf("Sommer"), TagType.TOUR).toList())
    }
}
