/* Stand-in for the crash-reporting debug menu library (the maker's, not served): it keeps the
   elements and highlighted ids that the app registers, so that a debug menu could list them and run
   an element's action. It draws no menu of its own. */
package crashreporting

import android.app.Application
import app.ui.element.Element
import app.ui.element.ElementListener

object CrashReporting {

    /** The elements registered by the app, in order. */
    val elements = mutableListOf<Element>()

    /** The ids the app asked to highlight. */
    var highlightedIds: () -> Set<String> = { emptySet() }
        private set

    var application: Application? = null
        private set

    var enabled = false
        private set

    fun setup(application: Application, enabled: Boolean, configure: ElementListener.() -> Unit) {
        this.application = application
        this.enabled = enabled
        elements.clear()
        object : ElementListener {
            override fun onElement(element: Element) {
                elements += element
            }

            override fun onHighlightedIds(ids: () -> Set<String>) {
                highlightedIds = ids
            }
        }.configure()
    }
}
