/*
 * Exposes the configuration messages the user has not dismissed yet. The loaded config and the set
 * of dismissed ids, seeded from preferences, are combined, so a change to either one re-emits the
 * filtered list.
 */
package home

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.retrofit.cron.ResourceState
import app.retrofit.cron.retrofitStateFlow
import app.storage.AppPreferences
import ch.admin.swisstopo.home.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import location.ApiClient

class ConfigViewModel(application: Application) :
    AndroidViewModel(application) {

    private val repository = ApiClient.getInstance(application)

    private val allMessages = retrofitStateFlow { repository.loadConfig(it.orEmpty()) }

    private val dismissedIds = MutableStateFlow(AppPreferences.getInstance(application).viewedMessages)

    /**
     * Until a result arrives, or in any other resource state, this emits an empty list.
     */
    val configFlow: Flow<List<Message>> = combine(allMessages, dismissedIds) { config, dismissedIds ->
        if (config is ResourceState.Result) {
            val messages = config.data.messages
            messages.filter { !dismissedIds.contains(it.id.toString()) }
        } else {
            emptyList()
        }
    }

    fun dismissMessage(context: Context, id: Int) {
        dismissedIds.update { it + id.toString() }
        // The updated set is written back to preferences, which seed dismissedIds the next time.
        AppPreferences.getInstance(context).viewedMessages = dismissedIds.value
    }

}
