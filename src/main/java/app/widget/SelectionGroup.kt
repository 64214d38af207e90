package app.widget

import android.view.View

/**
 * Single choice among [views]: a tap selects that view (isSelected) and clears the others, then
 * tells the listener the id of the selected view.
 */
class SelectionGroup(private val views: List<View>) {

    private var listener: ((Int) -> Unit)? = null

    init {
        views.forEach { view ->
            view.setOnClickListener {
                select(view.id)
                listener?.invoke(view.id)
            }
        }
    }

    /** Selects the view with [id] without telling the listener. */
    fun select(id: Int) {
        views.forEach { it.isSelected = it.id == id }
    }

    fun setOnSelectionChangedListener(listener: ((Int) -> Unit)?) {
        this.listener = listener
    }
}
