/*
 * Models UI elements; ActionElement pairs a label with a click handler.
 */
package app.ui.element

sealed class Element {
    class ActionElement(val label: String, val onClick: () -> Unit) : Element()
}
