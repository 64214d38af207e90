/*
 * Base type for every row in the favourites list, keyed by id.
 */
package favorites

sealed class FavoriteItem(val id: Long)
