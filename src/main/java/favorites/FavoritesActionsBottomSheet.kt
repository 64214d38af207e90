/*
 * Bottom sheet that offers import and export actions for favorites. Picking one posts a fragment
 * result under the key "favorites_action", with a boolean flag naming the action, then closes the
 * sheet. Cancel closes the sheet without posting a result. The layout is inflated in onCreateView
 * and its buttons are wired in onViewCreated. Once the activity is created, the sheet is forced
 * fully expanded.
 */
package favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ch.admin.swisstopo.R

class FavoritesActionsBottomSheet : BottomSheetDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a layout that lacks this id fail when the view is created, instead of
        // quietly dropping the action.
        view.findViewById<TextView>(R.id.action_favorites_import)!!.setOnClickListener {
            setFragmentResult("favorites_action", bundleOf("favorites_import" to true))
            dismiss()
        }
        view.findViewById<TextView>(R.id.action_favorites_export)!!.setOnClickListener {
            setFragmentResult("favorites_action", bundleOf("favorites_export" to true))
            dismiss()
        }
        view.findViewById<TextView>(R.id.action_cancel)!!.setOnClickListener {
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set that the bottom sheet dialog view should always be expanded
        val bottomSheetParent: FrameLayout? = (dialog as BottomSheetDialog?)?.findViewById(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheetParent?.let {
            val bottomSheetBehavior = BottomSheetBehavior.from(it)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            // A peek height of 0 means a collapsed sheet leaves no visible strip.
            bottomSheetBehavior.setPeekHeight(0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_favorites_actions, container, false)
    }

    companion object {
        /**
         * Canonical class name, usable as the fragment tag when showing the sheet.
         */
        val TAG = FavoritesActionsBottomSheet::class.java.canonicalName

        fun newInstance() = FavoritesActionsBottomSheet()
    }

}
