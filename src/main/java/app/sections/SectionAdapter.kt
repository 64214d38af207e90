/*
 * Shows a fixed number of sections as one flat list; replacing a section reflattens all sections,
 * in index order, into the adapter.
 */
package app.sections

import android.content.Context
import app.list.BaseItemListAdapter
import app.list.ListItem

class SectionAdapter(
    context: Context,
    sectionCount: Int
) : BaseItemListAdapter(context) {

    /**
     * Pre-filled with empty lists so that any index below sectionCount can be set.
     */
    val sections: ArrayList<List<ListItem>> = ArrayList<List<ListItem>>(sectionCount).apply {
        repeat(sectionCount) { add(emptyList()) }
    }

    fun setSectionItems(section: Int, items: List<ListItem>) {
        sections[section] = items
        setItems(sections.flatten())
    }
}
