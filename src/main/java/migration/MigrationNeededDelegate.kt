/*
 * A list row that prompts for migration; its button forwards each click to the optional listener
 * given at construction.
 */
package migration

import android.view.View
import android.widget.Button
import ch.admin.swisstopo.R
import adapter.ItemViewHolder
import adapter.ListItem

class MigrationNeededDelegate(
    private val migrationListener: MigrationListener?,
) : ListItem() {

    override val layoutId: Int = R.layout.item_migration_needed

    override fun bind(viewHolder: ItemViewHolder) {
        val migrationButton = viewHolder.find<Button>(R.id.migration_button)

        migrationButton.setOnClickListener {
            onMigrationClick(it)
        }
    }

    private fun onMigrationClick(view: View) {
        // With a null listener, the click does nothing.
        migrationListener?.onMigrate()
    }
}
