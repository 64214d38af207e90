/*
 * Callbacks a sheet uses to report closing, height changes and opened links.
 */
package poi

interface SheetActionListener {
    fun onClose()
    fun onHeightChanged(height: Int)
    fun onLinkOpened(url: String)
}
