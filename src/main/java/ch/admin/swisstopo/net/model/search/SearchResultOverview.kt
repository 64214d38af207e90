package ch.admin.swisstopo.net.model.search

import com.squareup.moshi.JsonClass

/**
 * Response of the search service: the list of result entries.
 */
@JsonClass(generateAdapter = true)
data class SearchResultOverview(
    val results: List<SearchResultEntry>
)
