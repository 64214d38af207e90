package widget

import android.view.View

/**
 * Single choice over a row of colour swatch views: a tap selects the swatch and reports its view
 * id; [select] marks a swatch by id without reporting it.
 */
class ColorSelection(private val views: List<View>) {

    private var listener: ((Int) -> Unit)? = null

    init {
        views.forEach { view ->
            view.setOnClickListener {
                select(view.id)
                listener?.invoke(view.id)
            }
        }
    }

    fun setOnColorSelected(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun select(id: Int) {
        views.forEach { it.isSelected = it.id == id }
    }
}
