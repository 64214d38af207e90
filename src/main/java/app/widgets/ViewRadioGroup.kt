package app.widgets

import android.view.View

/**
 * Makes a set of plain views behave like radio buttons: a click selects the clicked view
 * (isSelected) and deselects the others, then reports the clicked view's id to the listener.
 */
class ViewRadioGroup(private val views: List<View>) {

    private var listener: ((Int) -> Unit)? = null

    init {
        for (view in views) {
            view.setOnClickListener { clicked ->
                check(clicked.id)
                listener?.invoke(clicked.id)
            }
        }
    }

    /** Selects the view with [viewId] and deselects all others, without notifying the listener. */
    fun check(viewId: Int) {
        for (view in views) {
            view.isSelected = view.id == viewId
        }
    }

    /** A null listener leaves clicks selecting views without reporting them. */
    fun setOnCheckedChangeListener(listener: ((Int) -> Unit)?) {
        this.listener = listener
    }
}
