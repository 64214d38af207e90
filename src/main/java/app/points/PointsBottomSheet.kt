package app.points

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.extensions.formatForCoordinateSystem
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.net.model.location.Lv95Coordinate

/**
 * Lists the points the map hands over (one coordinate a row, in the coordinate system chosen in
 * the settings). The map finds an open sheet by its class name and gives it new points and the
 * current zoom level.
 */
class PointsBottomSheet : BottomSheetFragment(R.layout.fragment_points_sheet) {

    private var halfExpandedRatio: Float = 0f

    /** Zoom level of the map when the points were last given. */
    private var zoom: Int = 0

    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun getHalfExpandedRatio(): Float = halfExpandedRatio

    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedRatio = ratio
    }

    override val hasCloseButton: Boolean
        get() = true

    /**
     * Replaces the listed points. They are kept in the arguments, so a recreated sheet lists them
     * again.
     */
    fun setCoordinates(lv95Coordinates: ArrayList<Lv95Coordinate>) {
        (arguments ?: Bundle().also { arguments = it })
            .putParcelableArrayList(ARG_COORDINATES, lv95Coordinates)
        showPoints()
    }

    fun setZoom(zoom: Int) {
        this.zoom = zoom
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showPoints()
    }

    private fun showPoints() {
        // Before the view exists the points wait in the arguments for onViewCreated.
        val list = findView<LinearLayout?>(R.id.points_sheet_list) ?: return
        val coordinates = arguments?.getParcelableArrayList<Lv95Coordinate>(ARG_COORDINATES).orEmpty()
        list.removeAllViews()
        coordinates.forEach { coordinate ->
            val row = layoutInflater.inflate(R.layout.item_points_sheet_point, list, false) as TextView
            row.text = coordinate.formatForCoordinateSystem(list.context)
            list.addView(row)
        }
    }

    companion object {
        private const val ARG_COORDINATES = "ARG_COORDINATES"
    }
}
