/*
 * Shows a bottom sheet form for reporting a map revision. The text fields and the photo picker
 * feed the fragment's ReportRevisionViewModel, and the send button submits with the coordinates
 * from the activity-scoped RevisionViewModel and the zoom from the arguments. Two streams drive
 * the view: formState sets validity, the e-mail error and the attachment row, while viewState
 * disables input during sending and reports the outcome. isFormSubmittable carries form validity
 * across to the viewState observer. Closing the sheet cancels any running submission.
 */
package revisions.report

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.RevisionReportBinding
import app.ui.list.BaseItemListAdapter
import app.util.collectWhenStarted
import app.util2.FileHelper
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import revisions.RevisionViewModel
import java.io.File

/**
 * The revision report form: a description, an optional e-mail address and one photo, sent with
 * the places chosen in the revision location sheet (the activity's [RevisionViewModel]) and the
 * map zoom passed in [newInstance].
 */
class ReportRevisionFragment : BottomSheetFragment(R.layout.fragment_revision_report) {

    companion object {
        private const val ARG_ZOOM = "ARG_ZOOM"

        /**
         * The zoom goes into the arguments bundle so it survives re-creation of the fragment; on
         * send it is read back, with 0 when it is missing.
         */
        fun newInstance(zoom: Float) = ReportRevisionFragment().apply {
            arguments = bundleOf(ARG_ZOOM to zoom)
        }
    }

    private val viewModel by viewModels<ReportRevisionViewModel>()
    /**
     * Scoped to the activity, so this form sees the places chosen in the revision location sheet.
     */
    private val locationViewModel by activityViewModels<RevisionViewModel>()

    /**
     * Set in onViewCreated and cleared in onDestroyView; both observers return early when it is
     * null, so late updates never touch a released view.
     */
    private var binding: RevisionReportBinding? = null
    private val attachmentsAdapter = BaseItemListAdapter()
    /**
     * The ratio last passed to setSheetHeightRatio, returned as the half-expanded ratio; 1 until
     * it is set.
     */
    private var sheetHeightRatio = 1f
    /**
     * The last isSubmitEnabled seen from formState. While loading ends, the viewState observer
     * uses it so an invalid form does not get its send button back.
     */
    private var isFormSubmittable = false

    /**
     * Registered as a field because activity result launchers must be registered before the
     * fragment is started; a null uri means the picker was left without a choice.
     */
    private val photoPicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // One photo at a time: each pick replaces the previous file.
            val target = File(requireContext().cacheDir, "revision/attachment.jpg")
            viewModel.setAttachment(FileHelper.copyUriToFile(requireContext(), uri, target))
        }
    }

    override fun getBasePeekHeight(): Int? = null

    override fun setSheetHeightRatio(ratio: Float) {
        sheetHeightRatio = ratio
    }

    override fun getHalfExpandedRatio(): Float = sheetHeightRatio

    override fun getDefaultSheetState(): Int = BottomSheetBehavior.STATE_EXPANDED

    override fun hasCloseButton(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds to the inner root view found by id rather than to the sheet's whole view.
        val binding = RevisionReportBinding.bind(view.findViewById<View>(R.id.revision_report_root)!!)
        this.binding = binding

        binding.attachmentsList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.attachmentsList.adapter = attachmentsAdapter

        binding.descriptionInput.addTextChangedListener(textWatcher { viewModel.setDescription(it) })
        binding.emailInput.addTextChangedListener(textWatcher { viewModel.setEmail(it) })
        binding.attachmentsButton.setOnClickListener { photoPicker.launch("image/*") }
        binding.sendButton.setOnClickListener {
            // Sends whatever coordinates the shared view model holds at the time of the tap;
            // LiveData.value can be null here.
            viewModel.submitForm(locationViewModel.coords.value, arguments?.getFloat(ARG_ZOOM) ?: 0f)
        }

        viewLifecycleOwner.collectWhenStarted(viewModel.formState) { state ->
            val current = this.binding ?: return@collectWhenStarted
            isFormSubmittable = state.isSubmitEnabled
            current.sendButton.isEnabled = state.isSubmitEnabled
            current.emailInput.error = if (state.isEmailValid) null else getString(R.string.revision_report_email_invalid)
            // The button and the list swap places: with no attachment only the add button shows;
            // with one or more only the list shows, and each item's remove action goes back to the
            // view model.
            current.attachmentsButton.isVisible = state.attachements.isEmpty()
            current.attachmentsList.isVisible = state.attachements.isNotEmpty()
            attachmentsAdapter.setItems(state.attachements.map { file ->
                AttachmentItem(file) { viewModel.clearAttachments(it) }
            })
        }

        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            val current = this.binding ?: return@observe
            // Send is enabled only when not loading and the last form state was submittable; for
            // example, loading done with an invalid e-mail keeps it off.
            current.sendButton.isEnabled = !state.isLoading && isFormSubmittable
            current.descriptionInput.isEnabled = !state.isLoading
            current.emailInput.isEnabled = !state.isLoading
            // A finished submission wins over an exception, and a finished submission alone closes
            // the sheet. After a failure the form stays open for another try.
            when {
                state.isFinished -> {
                    Toast.makeText(requireContext(), R.string.revision_report_sent, Toast.LENGTH_LONG).show()
                    hideSheet()
                }
                state.exception != null ->
                    Toast.makeText(requireContext(), R.string.revision_report_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Closing the sheet, by button or back press, also cancels a submission still in flight.
     */
    override fun onActiveClose(backpressed: Boolean) {
        super.onActiveClose(backpressed)
        viewModel.cancelSubmission()
    }

    override fun onDestroyView() {
        // The field is cleared before the base class tears the view down, so no observer reaches
        // the old binding.
        binding = null
        super.onDestroyView()
    }

    private fun textWatcher(onChanged: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        // Only the text after the change is forwarded; a null Editable becomes an empty string.
        override fun afterTextChanged(s: Editable?) = onChanged(s?.toString().orEmpty())
    }
}
