/*
 * Shows one revision's details in a bottom sheet. newInstance packs a Revision and a numeric
 * status into the fragment arguments, onCreate unpacks them, and onViewCreated binds the layout
 * and fills in the status indicator, date, comment and id. The binding exists only between
 * onViewCreated and onDestroyView, so getBinding may be called only in that window. The sheet
 * opens expanded, and its half-expanded stop follows the last ratio passed to setSheetHeightRatio.
 * When the sheet is actively closed, it posts a map event that sets the revisions overlay
 * selection from the activity-scoped view model's coordinates.
 */
package app.revisions.details

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import app.map.MapViewController
import app.ui.binding.RevisionInfoBinding
import app.util.ColorResources
import app.util.isNotNullOrEmpty
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.revisions.Revision
import app.util2.UnitFormatter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import revisions.RevisionViewModel

class RevisionDetailsFragment : BottomSheetFragment(R.layout.fragment_revision_details) {

    private lateinit var revision: Revision
    private var status = 0L
    private var binding: RevisionInfoBinding? = null
    private val isFullscreen = true
    private var slideOffset: Float = 1f
    private val viewModel by activityViewModels<RevisionViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status is read only when a Revision argument is present; newInstance always supplies
        // both, and a missing status reads as 0.
        arguments?.getParcelable<Revision>(ARG_REVISION)?.let {
            revision = it
            status = arguments?.getLong(ARG_STATUS) ?: 0L
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onActiveClose(backPressed: Boolean) {
        super.onActiveClose(backPressed)
        // updateSelectionOnMap is handed over as the callback, so it runs with whatever
        // MapViewController the drawer view model passes to it.
        drawerViewModel.postMapEvent(this::updateSelectionOnMap)
    }

    override fun getBasePeekHeight() = context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun hasCloseButton() = isFullscreen

    override fun getDefaultSheetState() = BottomSheetBehavior.STATE_EXPANDED

    /**
     * The stored ratio is returned by getHalfExpandedRatio, so the half-expanded stop tracks the
     * latest value; before any call it is 1.
     */
    override fun setSheetHeightRatio(ratio: Float) {
        slideOffset = ratio
    }

    override fun getHalfExpandedRatio() = slideOffset

    /**
     * Returns the share of the sheet's height that the details content needs, clamped to 0..1. Any
     * missing view, layout data or zero height falls back to 1. Example: view height 1800 and top
     * margin 200 give 2000; content holder top 300 plus measured content height 900 gives 1200;
     * 1200 / 2000 = 0.6.
     */
    override fun getMaxSlideRatio(): Float {
        val viewHeight = view?.height ?: return 1f
        val marginTop = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val screenHeight = viewHeight + marginTop
        if (screenHeight == 0) return 1f

        // Fraction of the sheet needed to show the details content completely
        val detailPosition = getContentHolderTop() ?: return 1f
        val contentView = findView<ViewGroup>(R.id.revision_details_root) ?: return 1f
        val contentHeight = detailPosition + contentView.measuredHeight
        return (contentHeight.toFloat() / screenHeight).coerceIn(0f, 1f)
    }

    private fun updateSelectionOnMap(map: MapViewController) {
        // Each coordinate is converted to the legacy type and the list is wrapped in an ArrayList
        // for the overlay. Nothing happens when there is no overlay handler.
        map.getRevisionsOverlayHandler()?.setSelection(viewModel.coords.value.map { it.toLegacyCoordinate() }.let { ArrayList(it) })
    }

    /**
     * Throws when called before onViewCreated or after onDestroyView, because binding is null
     * then.
     */
    private fun getBinding(): RevisionInfoBinding = binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is attached to the revision_details_root child, which is the same view
        // getMaxSlideRatio measures.
        binding = RevisionInfoBinding.bind(view.findViewById<View>(R.id.revision_details_root)!!)
        updateStatus()
        bindRevision()
    }

    private fun bindRevision() {
        getBinding().date.text = UnitFormatter.formatDateTime(revision.date)
        getBinding().comment.text = revision.message
        // The comment group is hidden when the message is null or empty.
        getBinding().commentGroup.isVisible = revision.message.isNotNullOrEmpty()
        getBinding().id.text = revision.id
    }

    private fun updateStatus() {
        val color: Int
        // Statuses 1 to 7 each set their own tint color and label. Any other value, including the
        // default 0, uses the none color and clears the label.
        if (status == 1L) {
            color = ColorResources.getColor(requireContext(), R.color.revision_state_1)
            getBinding().stateIndicator.imageTintList = ColorStateList.valueOf(color)
            getBinding().state.setText(R.string.revision_status_1)
        } else if (status == 2L) {
            color = ColorResources.getColor(requireContext(), R.color.revision_state_2)
            getBinding().stateIndicator.imageTintList = ColorStateList.valueOf(color)
            getBinding().state.setText(R.string.revision_status_2)
        } else if (status == 3L) {
            color = ColorResources.getColor(requireContext(), R.color.revision_state_3)
            getBinding().stateIndicator.imageTintList = ColorStateList.valueOf(color)
            getBinding().state.setText(R.string.revision_status_3)
        } else if (status == 4L) {
            color = ColorResources.getColor(requireContext(), R.color.revision_state_4)
            getBinding().stateIndicator.imageTintList = ColorStateList.valueOf(color)
            getBinding().state.setText(R.string.revision_status_4)
        } else if (status == 5L) {
            color = ColorResources.getColor(requireContext(), R.color.revision_state_5)
            getBinding().stateIndicator.imageTintList = ColorStateList.valueOf(color)
            getBinding().state.setText(R.string.revision_status_5)
        } else if (status == 6L) {
            color = ColorResources.getColor(requireContext(), R.color.revision_state_6)
            getBinding().stateIndicator.imageTintList = ColorStateList.valueOf(color)
            getBinding().state.setText(R.string.revision_status_6)
        } else if (status == 7L) {
            color = ColorResources.getColor(requireContext(), R.color.revision_state_7)
            getBinding().stateIndicator.imageTintList = ColorStateList.valueOf(color)
            getBinding().state.setText(R.string.revision_status_7)
        } else {
            color = ColorResources.getColor(requireContext(), R.color.revision_state_none)
            getBinding().stateIndicator.imageTintList = ColorStateList.valueOf(color)
            getBinding().state.text = null
        }
    }

    companion object {

        private const val ARG_REVISION = "ARG_REVISION"
        private const val ARG_STATUS = "ARG_STATUS"

        fun newInstance(entry: Revision, status: Long): RevisionDetailsFragment {
            val fragment = RevisionDetailsFragment()
            // Any existing arguments bundle is reused before the revision and status are added to
            // it.
            fragment.arguments = (fragment.arguments ?: Bundle()).apply {
                putParcelable(ARG_REVISION, entry)
                putLong(ARG_STATUS, status)
            }
            return fragment
        }
    }
}
