/*
 * Marker tour list entry whose id is always -1.
 */
package app.tours.items

object EmptyTourItem: TourListItem(-1)
