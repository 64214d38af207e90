/*
 * Binds a fixed list of category styles into RecyclerView rows, each showing the category's icon
 * and localized title. Tapping a row passes that row's category to the callback given at
 * construction.
 */
package poi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.admin.swisstopo.R
import app.transport.model.CategoryStyle

class PoiCategoryAdapter(
    private val categories: List<CategoryStyle>,
    private val onCategoryClick: (CategoryStyle) -> Unit
) : RecyclerView.Adapter<PoiCategoryAdapter.CategoryViewHolder>() {

    /**
     * Reads the category at this position and sets the icon and title from its resource ids. The
     * click listener captures the category object itself, not the position.
     */
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.icon.setImageResource(category.iconRes)
        holder.title.text = holder.itemView.context.getString(category.titleRes)
        holder.itemView.setOnClickListener {
            onCategoryClick(category)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_poi_category, parent, false)
        )


    override fun getItemCount(): Int = categories.size

    /**
     * Looks up the row's views once, when the holder is created. The !! makes a layout that lacks
     * any of these ids fail here rather than later at bind time.
     */
    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<ImageView>(R.id.poi_category_icon)!!
        val title: TextView = view.findViewById<TextView>(R.id.poi_category_title)!!
        private val divider: View = view.findViewById<View>(R.id.poi_category_divider)!!
    }
}
