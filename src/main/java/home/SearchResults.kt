/*
 * Pairs the found results with an optional offline-search error, which is null by default.
 */
package home

class SearchResults(val results: List<SearchResult>, val offlineException: Throwable? = null)
