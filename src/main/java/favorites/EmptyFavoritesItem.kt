package favorites

/**
 * The single row of an empty favorites list; [showInstructions] shows how to add a favorite.
 * Its id cannot clash with a stored location (those are positive row ids).
 */
data class EmptyFavoritesItem(val showInstructions: Boolean) : FavoriteItem(-1L)
