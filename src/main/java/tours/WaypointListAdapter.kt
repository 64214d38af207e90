/*
 * Builds the RecyclerView rows for a tour's waypoints: stage rows, waypoint rows and, in edit
 * mode, an insert row and a trailing instruction row. setTour stores the tour and color and
 * rebuilds the list. updateProgress tracks which gap between waypoints contains a progress
 * fraction. In edit mode it moves the insert row to that gap. setEditMode adds or removes the
 * edit-only rows and then rebuilds. Clicks are passed to the constructor callbacks together with
 * the progress fraction or the waypoint index.
 */
package tours

import android.content.Context
import android.text.TextWatcher
import android.view.View
import androidx.annotation.ColorInt
import app.storage.AppPreferences
import app.tours.items.InsertWaypointItem
import app.tours.items.InstructionItem
import app.tours.items.ListDiffCallback
import app.tours.items.WaypointItem
import app.tours.items.WaypointStageItem
import app.ui.adapter.BaseItemListAdapter
import app.ui.adapter.ListItem
import app.util2.ColumnLabels
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.Waypoint

class WaypointListAdapter(
    context: Context,
    private val onClickWaypoint: (waypointId: Long, dist: Double) -> Unit,
    private val onWaypointCreate: (dst: Double, index: Int) -> Unit,
    private val onWaypointUpdateListener: (waypointId: Long, title: String?) -> Unit
) : BaseItemListAdapter(context) {

    companion object {
        private const val DISTANCE_EPSILON = 0.01
    }

    private var tourDetail: TourDetail? = null
    private var tourColor: Int? = null
    private var progress: Double? = null
    private var selectedIndex: Int? = null
    private var isEditing = false
    /**
     * Shared with every WaypointItem, so watchers can be found by view across rebuilds.
     */
    private val textWatchers = mutableMapOf<View, TextWatcher?>()
    /**
     * Read once at construction and passed to every stage and waypoint row.
     */
    val showStages = AppPreferences.getInstance(context).isMetricMode

    /**
     * The insert row's callback reads progress when it is clicked, not when the row is created.
     */
    private fun insertWaypointAction() {
        selectedIndex?.let {
            insertItem(InsertWaypointItem(onInsertClickListener = { onCreateClick() }), it)
        }
    }

    private fun clearSelection() {
        // An item at selectedIndex exists only in edit mode, so outside edit mode the indices are
        // just reset.
        if (isEditing) {
            removeSelectedItem()
        }
        selectedIndex = null
        progress = null
    }

    fun updateProgress(progress: Double) {
        val index = findItemIndexAt(progress)
        // Still in the same gap, so only the stored progress changes and the list stays as it is.
        if (index == selectedIndex) {
            this.progress = progress
        } else if (index >= 0) {
            if (isEditing) {
                // Moves the insert row: the row at the old gap is removed before the new index is
                // stored and a row is inserted there.
                selectedIndex?.let { removeItem(it) }
            }
            selectedIndex = index
            this.progress = progress
            if (isEditing) {
                insertWaypointAction()
            }
        } else {
            clearSelection()
        }
    }

    fun setTour(tourDetail: TourDetail, @ColorInt tourColor: Int) {
        this.tourDetail = tourDetail
        this.tourColor = tourColor
        rebuild()
    }

    fun setEditMode(isEditing: Boolean, focusedWaypointId: Long?) {
        // Does nothing when the mode is unchanged, so edit rows are never added or removed twice.
        if (this.isEditing == isEditing) {
            return
        }
        if (isEditing) {
            insertWaypointAction()
            addItem(InstructionItem)
        } else {
            removeSelectedItem()
            val lastIndex = itemCount - 1
            if (lastIndex >= 0 && getItem(lastIndex) is InstructionItem) {
                removeItem(lastIndex)
            }
        }
        // Set before rebuild so the rebuilt list includes or leaves out the edit-only rows.
        this.isEditing = isEditing
        rebuild(focusedWaypointId)
    }

    // Index of the item whose gap to the previous waypoint contains the progress, or -1
    private fun findItemIndexAt(progress: Double): Int {
        // Insert rows are skipped, so the index counts only stage, waypoint and instruction rows.
        val items = items.filter { it !is InsertWaypointItem }
        var previousProgress = 0.0
        for ((index, i) in items.withIndex()) {
            if (i is WaypointItem) {
                // The progress must lie more than 0.01 past the previous waypoint and more than
                // 0.01 before this one. With waypoints at 0.0, 0.5 and 1.0, progress 0.3 matches
                // the 0.5 row. Progress 0.495 fails the test and returns -1 at the next check.
                if (
                    i.waypointData.progressDistance - progress > DISTANCE_EPSILON &&
                    progress - previousProgress > DISTANCE_EPSILON
                ) {
                    return index
                }
                if (progress < i.waypointData.progressDistance) {
                    return -1
                }
                previousProgress = i.waypointData.progressDistance
            }
        }
        return -1
    }

    /**
     * Returns the index of the first waypoint in the tour's unfiltered list whose fraction of the
     * tour is at or past progress. A missing metersIntoTour counts as 0. For example, with a tour
     * of 2000 m, waypoints at 0, 1000 and 2000 m, and progress 0.3, the result is index 1.
     */
    private fun findWaypointIndex(progress: Double): Int {
        val tourDetail = this.tourDetail ?: return -1
        val scale = 1.0 / tourDetail.distance
        tourDetail.waypoints?.forEachIndexed { index, waypoint ->
            val normalizedDistance = (waypoint.metersIntoTour ?: 0.0) * scale - progress
            if (normalizedDistance >= 0.0) {
                return index
            }
        }
        return -1
    }

    private fun onCreateClick() {
        progress?.let { onCreateAtProgress(it) }
    }

    private fun onCreateAtProgress(progress: Double) {
        onWaypointCreate(progress, findWaypointIndex(progress))
    }

    private fun onUpdateWaypointProgress(
        waypoint: Waypoint,
        waypoints: List<Waypoint>,
        progress: Double
    ) {
        // Clicks are forwarded only when the displayed list has more than one waypoint.
        if (waypoints.size > 1) {
            onClickWaypoint(waypoint.id, progress)
        }
    }

    private fun removeSelectedItem() {
        selectedIndex?.let { removeItem(it) }
    }

    private fun rebuild(focusedWaypointId: Long? = null) {
        val detail = tourDetail ?: return
        val color = tourColor ?: return
        val context = requireNotNull(this.context)

        val resultItems = mutableListOf<ListItem>()
        val lastIndex = detail.waypoints.lastIndex
        // Control points are dropped except for the first and last entries. The rest are sorted by
        // distance into the tour.
        val waypoints = detail.waypoints.filterIndexed { index, it ->
            index == 0 || index == lastIndex || !it.isControlPoint
        }.sortedWith(WaypointDistanceComparator())
        if (detail.waypoints.isEmpty()) {
            if (isEditing) {
                setItems(listOf(InstructionItem))
            } else {
                clearItems()
            }
            return
        }
        // previous holds elapsed seconds: stage durations up to each waypoint plus the rest times
        // of earlier waypoints. With stages of 600 s and 900 s and a 300 s rest at the middle
        // waypoint, the times are 0, 600 and 1800.
        var previous = 0.0
        var previousDistance = 0.0
        waypoints.forEachIndexed { index, it ->
            previous += it.stageBefore?.duration ?: 0.0
            it.stageBefore?.let {
                // The stage id is the waypoint's position in the sorted list, not a database id.
                val data = WaypointStageData(
                    id = index,
                    distance = it.distance,
                    duration = it.duration,
                    ascent = it.ascent,
                    descent = it.descent,
                )
                resultItems.add(WaypointStageItem(data, showStages))
            }

            // Fraction of the whole tour in the range 0..1. It is 0 when the tour distance is not
            // positive.
            val distance = if (detail.distance > 0.0) (it.metersIntoTour ?: 0.0) / detail.distance else 0.0
            progress?.let { progress ->
                if (isEditing && distance - progress > DISTANCE_EPSILON && progress - previousDistance > DISTANCE_EPSILON) {
                    resultItems.add(InsertWaypointItem { onCreateAtProgress(progress) })
                }
            }

            val iconSize = context.resources.getDimensionPixelSize(R.dimen.icon_size_medium) / 2f
            // The first and last rows get start and end icons. The other rows get text from
            // ColumnLabels.columnLabel(index - 1), so the second row uses label 0.
            val drawable = when (index) {
                0 -> WaypointDrawable(context, iconSize, color, iconId = R.drawable.ic_waypoint_start)
                waypoints.lastIndex -> WaypointDrawable(context, iconSize, color, iconId = R.drawable.ic_waypoint_end)
                else -> WaypointDrawable(context, iconSize, color, text = ColumnLabels.columnLabel(index - 1))
            }

            val data = WaypointData(
                id = it.id,
                title = it.title,
                drawable = drawable,
                progressDistance = distance,
                distance = it.metersIntoTour ?: 0.0,
                timeIntoTourSecs = previous,
                elevation = it.elevation ?: 0.0,
            )
            // Only the waypoint whose id matches focusedWaypointId is forced to show its title
            // editor.
            val forceShowEditTitle = focusedWaypointId?.let { id -> id == it.id } ?: false
            resultItems.add(WaypointItem(data, isEditing, forceShowEditTitle, showStages, { onUpdateWaypointProgress(it, waypoints, distance) }, textWatchers, onWaypointUpdateListener))
            previous += it.restTime ?: 0.0
            previousDistance = distance
        }
        if (isEditing) {
            resultItems.add(InstructionItem)
        }
        // Items are matched by getItemId, so rows that keep their id are updated rather than
        // replaced.
        updateItems(resultItems, diffCallback = ListDiffCallback(items, resultItems, ListItem::getItemId))
    }

    data class WaypointData(
        val id: Long,
        val title: String?,
        val drawable: WaypointDrawable,
        val progressDistance: Double,
        val distance: Double,
        val timeIntoTourSecs: Double,
        val elevation: Double,
    )

    data class WaypointStageData(
        val id: Int,
        val distance: Double,
        val duration: Double,
        val ascent: Double,
        val descent: Double,
    )

    /**
     * compareValues orders a null metersIntoTour before any value, so waypoints without a distance
     * sort first.
     */
    class WaypointDistanceComparator : Comparator<Waypoint> {
        override fun compare(stage1: Waypoint, stage2: Waypoint): Int {
            return compareValues(stage1.metersIntoTour, stage2.metersIntoTour)
        }
    }
}
