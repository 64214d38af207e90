/*
 * Base type for tour list entries, each carrying a Long id.
 */
package app.tours.items

sealed class TourListItem(val id: Long)
