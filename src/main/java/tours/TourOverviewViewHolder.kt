/*
 * Binds a tour summary to a swipeable list row whose foreground layout slides over a left action
 * view. The clickable and selectionEnabled flags gate the two swipe directions. bind fills in the
 * type icon, title, selection radio, formatted distance and duration, and elevation profile, and
 * routes row taps to the adapter's listener.
 */
package tours

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.mapping.iconId
import app.storage.AppPreferences
import app.tours.items.TourOverviewItem
import app.ui.binding.ItemTourOverviewBinding
import app.util2.UnitFormatter
import ch.admin.swisstopo.views.TourProfileView
import swipe.SwipeCallback

class TourOverviewViewHolder(val binding: ItemTourOverviewBinding) :
    RecyclerView.ViewHolder(binding.root), SwipeCallback.SwipeViewHolder {

    private val itemLayout = binding.foreground.root
    /**
     * Despite its name, this holds the left swipe background, returned as the left action view.
     */
    private val foregroundFrame = binding.swipeBackgroundLeft.root

    private var clickable: Boolean = true
    private var selectionEnabled: Boolean = false
    override fun getForegroundView(): View = itemLayout
    override fun getLeftActionView(): View = foregroundFrame
    override fun isLeftSwipeable(): Boolean = clickable
    override fun isRightSwipeable(): Boolean = selectionEnabled

    fun bind(
        tourOverviewItem: TourOverviewItem,
        onItemClickListener: TourOverviewAdapter.OnItemClickListener
    ) {
        val context = binding.root.context
        val tourData = tourOverviewItem.tour
        val foreground = binding.foreground

        // item view
        foreground.run {
            tourOverviewItemType.setImageResource(tourData.type.iconId())
            tourOverviewItemTitle.text = tourData.title
            updateSelection(tourOverviewItem.isSelected)
            // Units follow the stored metric preference, which is read again on every bind.
            tourOverviewItemData.text = UnitFormatter.formatDistanceAndDuration(context, tourData.distance, tourData.duration, AppPreferences.getInstance(context).isMetricMode)
            // Posted to the view's queue so setData runs after the current bind pass.
            tourOverviewItemPreview.post { updateProfile(tourOverviewItemPreview, tourData) }
        }

        // listener
        binding.root.setOnClickListener {
            // The tapped view is passed along, but only the tour reaches the listener.
            onItemClick(onItemClickListener, tourData, it)
        }
    }

    fun updateSelection(newSelectionState: Boolean?) {
        binding.foreground.tourOverviewSelectionRadioButton.run {
            // Null hides the radio button; otherwise it is shown and checked only when the value
            // is true.
            isVisible = newSelectionState != null
            isChecked = newSelectionState ?: false
        }
    }

    companion object {

        private fun updateProfile(tourProfileView: TourProfileView, tour: ch.admin.swisstopo.app.shared.database.TourOverview) {
            tourProfileView.setData(tour.distance, tour.elevationProfileValues, null)
        }

        private fun onItemClick(onItemClickListener: TourOverviewAdapter.OnItemClickListener, tour: ch.admin.swisstopo.app.shared.database.TourOverview, view: View) {
            onItemClickListener.onItemClick(tour)
        }

    }
}
