/*
 * Keeps tag state for one tag type and loads or saves it through a TagDatabaseRepository, running
 * each database call on Dispatchers.IO inside viewModelScope. Three string lists hold an item's
 * stored tags, the tags on offer, and the tags chosen while editing. A separate tag-to-boolean map
 * drives filtering, and SelectedTagIdsFlow turns its checked tags into a set of item identifiers.
 * After persistTags writes the chosen tags, it signals tagUpdates.
 */
package ch.admin.swisstopo.tags

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.storage.TagDatabaseRepository
import app.util2.ViewModelFactory
import ch.admin.swisstopo.app.shared.database.TagType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TagsViewModel(
    private val tagsDatabaseManager: TagDatabaseRepository,
    private val tagType: TagType
) : ViewModel() {
    private val _identifierTags = MutableStateFlow<List<String>>(emptyList())
    val identifierTagsFlow: StateFlow<List<String>> = _identifierTags.asStateFlow()
    private val _availableTags = MutableStateFlow<List<String>>(emptyList())
    val availableTagsFlow: StateFlow<List<String>> = _availableTags.asStateFlow()
    private val _selectedTags = MutableStateFlow<List<String>>(emptyList())
    val selectedTagsFlow: StateFlow<List<String>> = _selectedTags.asStateFlow()

    /**
     * Runs before the properties declared below are initialized; the launched load only touches
     * the repository and _availableTags, which already exist.
     */
    init {
        loadAvailableTagsEditMode()
    }

    private val _tagSelection = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val tagSelectionFlow: StateFlow<Map<String, Boolean>> = _tagSelection.asStateFlow()
    /**
     * Stays null until first collected, and also whenever no tag is checked; the upstream keeps
     * running for 5 s after the last subscriber leaves.
     */
    val selectedTagIds: StateFlow<Set<Long>?> = SelectedTagIdsFlow(_tagSelection, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun addSelectedTag(tag: String) {
        // Duplicates are kept here; persistTags drops them before saving.
        _selectedTags.update { list -> list + tag }
    }

    fun loadAvailableTagsEditMode() {
        viewModelScope.launch(Dispatchers.IO) {
            val tags = tagsDatabaseManager.loadTagsEditMode(tagType)
            _availableTags.update { tags }
        }
    }

    fun loadAvailableTagsOverview() {
        viewModelScope.launch(Dispatchers.IO) {
            val tags = tagsDatabaseManager.loadTagsOverview(tagType)
            _availableTags.update { tags }
            // The overview's tags are the ones offered for filtering.
            updateTagSelection(tags)
        }
    }

    fun loadTagsForIdentifier(
        identifier: Long,
        tagType: TagType
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val tags = tagsDatabaseManager.loadTagsForIdentifier(identifier, tagType)
            _identifierTags.value = tags
            // Editing starts from the item's stored tags, which the add and remove methods then
            // change.
            _selectedTags.value = tags.toList()
        }
    }

    fun persistTags(identifier: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // The set keeps the first-seen order, so [a, b, a] is saved as [a, b].
            val tags = selectedTagsFlow.value.toSet().toCollection(ArrayList())
            tagsDatabaseManager.setTags(tags, identifier, tagType)
            _tagUpdates.emit(Unit)
        }
    }

    fun removeLastSelectedTag() {
        if (_selectedTags.value.isNotEmpty()) {
            _selectedTags.update {
                it.toMutableList().apply {
                    // Removes the first occurrence of the last tag's value
                    val last = this.lastOrNull()
                    if (last != null) {
                        this.remove(last)
                    }
                }.toList()
            }
        }
    }

    fun removeSelectedTag(tag: String) {
        _selectedTags.update { list ->
            if (tag.isNotEmpty()) {
                // Only the first equal entry goes, so removing a from [a, b, a] gives [b, a]; an
                // empty tag leaves the list as it is.
                list.toMutableList().apply { this.remove(tag) }.toList()
            } else {
                list
            }
        }
    }

    fun clearIdentifierTags() {
        _identifierTags.update { emptyList() }
    }

    fun clearTagSelection() {
        _tagSelection.update {
            emptyMap()
        }
    }

    fun setTagSelected(tag: String, isSelected: Boolean) {
        _tagSelection.update {
            it.toMutableMap().apply {
                // A tag missing from the map is added; the next updateTagSelection drops it if the
                // new tag list lacks it.
                this[tag] = isSelected
            }
        }
    }

    fun updateTagSelection(tags: List<String>) {
        // The keys become exactly the given tags, and each keeps its earlier state: {a=true,
        // c=true} with [a, b] gives {a=true, b=false}.
        _tagSelection.update { current ->
            tags.associateWith { t -> current[t] ?: false }
        }
    }


    private class SelectedTagIdsFlow(
        private val selection: Flow<Map<String, Boolean>>,
        private val tagsViewModel: TagsViewModel
    ) : Flow<Set<Long>?> {
        /**
         * Each selection map is handled in turn, so a slow query delays the next emission.
         */
        override suspend fun collect(collector: FlowCollector<Set<Long>?>) {
            selection.collect { selectionMap ->
                val selectedTags = selectionMap.mapNotNull { (tag, selected) -> tag.takeIf { selected } }
                    .toCollection(ArrayList())
                // {a=true, b=false} queries identifiers for [a], while a map with nothing checked
                // emits null without querying.
                val ids = if (selectedTags.isEmpty()) null else {
                    tagsViewModel.tagsDatabaseManager.loadIdentifiersForTags(
                        selectedTags,
                        tagsViewModel.tagType
                    ).toSet()
                }
                collector.emit(ids)
            }
        }
    }

    /**
     * The single buffer slot lets emit return while a collector is busy; with no collector at all,
     * the signal is dropped.
     */
    private val _tagUpdates = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits after the tags of an item were saved, so lists showing tags can redraw. */
    val tagUpdates: SharedFlow<Unit> = _tagUpdates

    class TagsViewModelFactory(
        private val tagsDatabaseManager: TagDatabaseRepository,
        private val tagType: TagType
    ) : ViewModelFactory<TagsViewModel>() {
        override fun createViewModel() = TagsViewModel(tagsDatabaseManager, tagType)
    }
}
