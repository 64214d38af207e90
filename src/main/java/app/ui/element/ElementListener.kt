package app.ui.element

/**
 * Receives elements that ask for some kind of user action.
 */
interface ElementListener {

    /**
     * An element has been added.
     *
     * @param element the element
     */
    fun onElement(element: Element)

    /**
     * Ids have been highlighted and should show an indicator.
     *
     * @param ids returns the currently highlighted ids
     */
    fun onHighlightedIds(ids: () -> Set<String>)
}
