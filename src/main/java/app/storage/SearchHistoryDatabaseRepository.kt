package app.storage

import android.content.Context
import ch.admin.swisstopo.app.shared.database.SearchHistoryDatabase
import ch.admin.swisstopo.app.shared.database.SearchHistoryEntry
import kotlinx.coroutines.coroutineScope
import support.SingletonHolder as SettingsKey

class SearchHistoryDatabaseRepository(context: Context) {
    /**
     * The file lives in the app's private database directory.
     */
    private val database = SearchHistoryDatabase.searchHistoryDatabase(
        context.getDatabasePath("searchHistoryDb.sqlite").absolutePath
    )

    /**
     * coroutineScope keeps the caller's dispatcher, so the database call runs wherever the caller
     * runs it.
     */
    suspend fun addSearchHistoryEntry(entry: SearchHistoryEntry): Unit = coroutineScope {
        database.addSearchHistoryEntry(entry)
    }

    suspend fun retrieveSearchHistory(): List<SearchHistoryEntry> = coroutineScope {
        database.searchHistoryEntries()
    }

    companion object : SettingsKey<SearchHistoryDatabaseRepository, Context>(::SearchHistoryDatabaseRepository)
}
