/*
 * Shows the details of the currently selected AR point of interest in a bottom sheet.
 * onViewCreated reads the user's LV95 position from the arguments set by newInstance and the POI
 * from the activity-scoped ArViewModel. With no POI the sheet hides itself; otherwise bindPoi
 * fills the rows, hiding subtitle, category, distance or altitude when their data is missing, then
 * posts an expand. The size overrides derive the peek height from the divider and the maximum
 * slide ratio from the measured content group, and closing clears the selection in the view model.
 */
package ch.admin.swisstopo.augmentedreality

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import app.storage.AppPreferences
import app.util2.UnitFormatter
import ar.ArViewModel
import ch.admin.swisstopo.R
import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Bottom sheet showing the details of the selected AR POI.
 *
 * Information hierarchy (most prominent -> least prominent):
 * 1. Title (entry name)
 * 2. Subtitle (e.g. website domain, address)
 * 3. Category label
 * 4. Distance from user
 * 5. Absolute altitude
 */
class ArPoiDetailSheet : BottomSheetFragment(R.layout.fragment_ar_poi_detail_sheet) {

    private val viewModel: ArViewModel by activityViewModels()

    /**
     * Holds the ratio last passed to setSheetHeightRatio and is returned as the half-expanded
     * ratio; it stays 0f until that call.
     */
    private var slideOffset = 0f

    companion object {
        val TAG: String = ArPoiDetailSheet::class.java.canonicalName
        private const val ARG_KEY_USER_POSITION = "ARG_KEY_USER_POSITION"

        /**
         * A null position is stored as is, and bindPoi then hides the distance row.
         */
        fun newInstance(userPosition: Lv95Coordinate?): ArPoiDetailSheet {
            return ArPoiDetailSheet().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_KEY_USER_POSITION, userPosition)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The POI is read once from the view model shared with the activity, so a later selection
        // change does not rebind by itself.
        val userPosition = arguments?.getParcelable<Lv95Coordinate>(ARG_KEY_USER_POSITION)
        val poi = viewModel.selectedPoi.value
        if (poi == null) {
            hideSheet()
            return
        }

        bindPoi(view.context, poi, userPosition)
    }

    fun bindPoi(context: Context, poi: ArPoi, userPosition: Lv95Coordinate?) {
        val isMetric = AppPreferences.getInstance(context).isMetricMode

        // Title
        requireView().requireViewById<TextView>(R.id.ar_poi_detail_title).text = poi.label

        // Subtitle (domain or address)
        val subtitleView = requireView().requireViewById<TextView>(R.id.ar_poi_detail_subtitle)
        subtitleView.text = poi.subtitle
        subtitleView.isVisible = poi.subtitle != null

        // Category
        val categoryLabelName = poi.typeLabel
        // The POI's typeLabel is treated as a string resource name; getIdentifier yields 0 when no
        // such resource exists, which hides the category row.
        val categoryLabelId =
            resources.getIdentifier(categoryLabelName, "string", context.packageName)
        val categoryView = requireView().requireViewById<TextView>(R.id.ar_poi_detail_category)
        if (categoryLabelId != 0) {
            categoryView.setText(categoryLabelId)
        } else {
            categoryView.isVisible = false
        }

        // Distance
        val distanceView = requireView().requireViewById<TextView>(R.id.ar_poi_detail_distance)
        if (userPosition != null) {
            // If either elevation is missing, dz falls back to 0 and the distance becomes purely
            // horizontal: dx 300 and dy 400 give 500 m.
            val dz = if (poi.coordinate.elevation != null && userPosition.elevation != null) {
                poi.coordinate.elevation - userPosition.elevation
            } else {
                0.0
            }
            val dx = poi.coordinate.east - userPosition.east
            val dy = poi.coordinate.north - userPosition.north
            // LV95 east and north are in meters, so the straight-line distance is in meters as
            // formatDistanceAuto receives it.
            val distanceMeters =
                sqrt(dx.pow(2) + dy.pow(2) + dz.pow(2))
            distanceView.text = UnitFormatter.formatDistanceAuto(
                context, distanceMeters, isMetric
            )
        } else {
            distanceView.isVisible = false
        }
        // Altitude
        val altitudeView = requireView().requireViewById<TextView>(R.id.ar_poi_detail_altitude)
        val elevation = poi.coordinate.elevation
        if (elevation != null) {
            altitudeView.text = UnitFormatter.formatElevation(
                context, elevation, isMetric
            )
        } else {
            altitudeView.isVisible = false
        }

        // Expand the sheet once content is laid out so all content is visible
        view?.post { applyState(BottomSheetBehavior.STATE_EXPANDED) }
    }

    /**
     * Stores the ratio so that it is returned by [getHalfExpandedRatio].
     */
    override fun setSheetHeightRatio(ratio: Float) {
        slideOffset = ratio
    }

    override fun getHalfExpandedRatio(): Float = slideOffset

    /**
     * Returns null when the content holder top or the divider is not available yet.
     */
    override fun getBasePeekHeight(): Int? {
        // The peek height reaches down to the divider plus some spacing.
        val sliderViewTop = getContentHolderTop() ?: return null
        val divider = view?.findViewById<View>(R.id.ar_poi_detail_divider) ?: return null
        val dividerBottom = divider.bottom
        val spacing = resources.getDimensionPixelSize(R.dimen.spacing_medium_large)
        // The divider's bottom is relative to its parent and is offset by the holder top: top 40,
        // divider bottom 200 and spacing 24 give a peek of 264 px.
        return sliderViewTop + dividerBottom + spacing
    }

    override fun getMaxSlideRatio(): Float {
        val view = view ?: return 1f
        val sliderViewTop = getContentHolderTop() ?: return 1f
        val details = requireView().findViewById<View>(R.id.ar_poi_detail_content_group)
            ?: return 1f
        // Measuring with an AT_MOST width and an unspecified height yields the full content
        // height, whatever height the view currently has.
        details.measure(
            View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.UNSPECIFIED
        )
        val detailHeight = details.measuredHeight
        val availableHeight =
            ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + view.height
        // The ratio is the holder top plus the content height over the sheet height plus its top
        // margin: (40 + 560) / (0 + 1200) gives 0.5. Any missing view falls back to 1f.
        return (sliderViewTop + detailHeight).toFloat() / availableHeight
    }

    /**
     * Applies the bottom window inset plus spacing as bottom padding of the content group.
     */
    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        super.onWindowInsetsApplied(windowInsets)
        // Combining system bars and IME takes the larger bottom inset of the two, so the padding
        // clears either the navigation bar or the keyboard.
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        val margin = resources.getDimensionPixelSize(R.dimen.spacing_medium_large)
        view?.let {
            val contentGroup = it.findViewById<LinearLayout>(R.id.ar_poi_detail_content_group)
            contentGroup?.updatePadding(bottom = insets.bottom + margin)
        }
    }

    /**
     * Clears the selected POI in the view model.
     */
    override fun onActiveClose(backpressed: Boolean) {
        // Clearing the selection keeps a later opening of the sheet from showing this POI again.
        viewModel.clearSelectedPoi()
    }

    override fun isBottomPaddingEnabled() = true
    override fun isMarginsPreserved(): Boolean = true
    override val hasCloseButton: Boolean = true
    /**
     * The sheet starts collapsed; bindPoi then posts the expand once the content is laid out.
     */
    override fun getDefaultSheetState(): Int = BottomSheetBehavior.STATE_COLLAPSED
    override fun shouldAnimateOnStart(): Boolean = false
}
