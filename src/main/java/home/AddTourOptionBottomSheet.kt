/*
 * Shows a bottom sheet with three ways to start a tour (draw, import, track) and a cancel action.
 * Each choice is sent back to the target fragment by calling its onActivityResult with
 * targetRequestCode, RESULT_OK and an Intent whose action names the choice, and then the sheet
 * closes. Drawing can first open a help screen when onboarding is unfinished, and that screen's
 * result decides whether the draw choice is reported. The sheet is forced fully open once its
 * dialog exists.
 */
package home

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import ch.admin.swisstopo.R
import helpcontact.HelpAndContactScreens as HelpTopic
import app.storage.AppPreferences
import ch.admin.swisstopo.helpcontact.HelpAndContactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddTourOptionBottomSheet : BottomSheetDialogFragment() {

    /**
     * Lazy because requireContext only works once the fragment is attached. The first read happens
     * in a click handler, after attachment.
     */
    val viewModel by lazy {
        AppPreferences.get(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(R.layout.bottom_sheet_add_tour_option, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<TextView>(R.id.action_new_draw).setOnClickListener { onDrawNewClick(it) }
        view.requireViewById<TextView>(R.id.action_new_tour_import).setOnClickListener { onImportClick(it) }
        view.requireViewById<TextView>(R.id.action_new_tour_tracking).setOnClickListener { onTrackClick(it) }
        view.requireViewById<TextView>(R.id.action_cancel).setOnClickListener { onCancelClick(it) }
    }

    /**
     * Expands the sheet and sets a zero peek height, so it opens fully with no partly visible
     * collapsed state. If the dialog or its sheet view is missing, nothing changes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog as BottomSheetDialog?
        val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = 0
        }
    }

    /**
     * Set up as a property initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val activityLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { activityResult ->
            onDrawResult(activityResult)
        }

    /**
     * Any result other than RESULT_OK, such as backing out of the help screen, closes the sheet
     * without telling the target.
     */
    private fun onDrawResult(activityResult: ActivityResult) {
        if (activityResult.resultCode == RESULT_OK) {
            finishWithDrawNewTour()
        } else {
            dismiss()
        }
    }

    /**
     * While isGarroVanOnboardingFinished is false, the SMART_DRAWING help screen comes first, and
     * the draw choice is reported only if that screen returns OK.
     */
    private fun onDrawNewClick(view: View) {
        if (!viewModel.isGarroVanOnboardingFinished) {
            activityLauncher.launch(HelpAndContactActivity.createIntent(requireContext(), HelpTopic.SMART_DRAWING, true))
        } else {
            finishWithDrawNewTour()
        }
    }

    /**
     * With no target fragment set, the choice is dropped and the sheet still closes.
     */
    private fun onImportClick(view: View) {
        val intent = Intent(ACTION_IMPORT_TOUR)
        targetFragment?.onActivityResult(targetRequestCode, RESULT_OK, intent)
        dismiss()
    }

    private fun onTrackClick(view: View) {
        val intent = Intent(ACTION_TRACK_TOUR)
        targetFragment?.onActivityResult(targetRequestCode, RESULT_OK, intent)
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * Shared by the direct click path and the help-screen result path.
     */
    fun finishWithDrawNewTour() {
        val intent = Intent(ACTION_DRAW_NEW_TOUR)
        targetFragment?.onActivityResult(targetRequestCode, RESULT_OK, intent)
        dismiss()
    }

    /**
     * All three choices go out with the same targetRequestCode and RESULT_OK, so receivers tell
     * them apart only by the Intent action.
     */
    companion object {
        val importRequestCode = 10
        val trackRequestCode = 11
        val REQUEST_CODE = 12
        /**
         * Alias of importRequestCode, so both equal 10.
         */
        val IMPORT_REQUEST_CODE = importRequestCode
        val TAG = AddTourOptionBottomSheet::class.java.canonicalName
        val ACTION_DRAW_NEW_TOUR = "actionDrawNewTour"
        val ACTION_IMPORT_TOUR = "actionImportTour"
        val ACTION_TRACK_TOUR = "actionTrackTour"

        fun newInstance() = AddTourOptionBottomSheet()
    }
}
