/*
 * Pairs a tour sorting with a selected flag, and limits equality to the sort type, the sort order
 * and that flag.
 */
package app.tours.sorting

import ch.admin.swisstopo.app.shared.database.TourSorting

data class SortingItem(val tourSorting: TourSorting, val isSelected: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != SortingItem::class.java) return false

        other as SortingItem
        if (this.isSelected != other.isSelected) return false
        if (this.tourSorting.type != other.tourSorting.type) return false
        return this.tourSorting.order == other.tourSorting.order
    }

    override fun hashCode(): Int {
        var result = tourSorting.type.hashCode()
        // Mixes the same three fields that equals compares, so equal items always hash alike.
        result = 15 * result + tourSorting.order.hashCode()
        result = 15 * result + isSelected.hashCode()
        return result
    }
}
