/*
 * Bottom sheet offering four smart story actions: take a photo, pick an image, clear the chosen
 * background, or close. Results from the camera and from the ACTION_PICK fallback both arrive
 * through imageLauncher, while the system photo picker uses galleryLauncher. Each passes the image
 * to the activity-scoped ShareViewModel, together with the attachment location from ImageUtil, and
 * then closes the sheet. The camera path goes through cameraPermission first and launches only
 * once permission is granted.
 */
package ch.admin.swisstopo.smartstory

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.ui.binding.ImagePickerBinding
import app.util2.ImageUtil
import ch.admin.swisstopo.R
import permissions.PermissionRequest
import permissions.createRequest

class SmartStoryOptionsBottomSheet : BottomSheetDialogFragment() {

    private val viewModel by activityViewModels<ShareViewModel>()

    /**
     * Launchers are set up in property initializers because registerForActivityResult must be
     * called before the fragment is created. This one serves both the camera and the picker
     * fallback, so result.data is passed along as it stands.
     */
    private val imageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.importPhotoFromIntent(intent = result.data, photo = ImageUtil.getAttachmentDir(requireContext()))
        }

        // The sheet closes whether the activity returned OK or was cancelled.
        dismiss()
    }

    private val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uri?.let {
                viewModel.importPhotoFile(uri = uri, photo = ImageUtil.getAttachmentDir(context = requireContext()))
            }

            dismiss()
        }

    private val cameraPermission = createRequest(
        Manifest.permission.CAMERA,
        object : PermissionRequest.ResultListener {
            override fun onResult(isGranted: Boolean) {
                if (isGranted) launchCamera()
            }

            // Instead of asking again, the listener shows a dialog with one button that starts the
            // intent it was given.
            override fun openSettings(intent: Intent) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.camera_permission_alert_title)
                    .setMessage(R.string.camera_permission_alert_message_general)
                    .setPositiveButton(getString(R.string.onboarding_location_permission_allow_button)) { dialog: DialogInterface, _: Int ->
                        startActivity(intent)
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_smart_story_options,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ImagePickerBinding.bind(view).apply {
            pickCameraAction.setOnClickListener { onCameraClicked(it) }
            pickCameraRollAction.setOnClickListener { onGalleryClicked(it) }
            // The reset action is shown only while the view model has a background selected.
            resetMapAction.isVisible = viewModel.hasSelectedBackground()
            resetMapAction.setOnClickListener { onResetMapClicked(it) }
            cancelAction.setOnClickListener { onCloseClicked(it) }
        }
    }

    fun onCameraClicked(view: View) {
        // Skips the prompt when permission is already held. Otherwise the request's listener
        // launches the camera once permission is granted.
        if (cameraPermission.areAllGranted()) {
            launchCamera()
        } else {
            cameraPermission.request()
        }

    }

    fun onGalleryClicked(view: View) {
        // Uses the system photo picker, restricted to images, where the device has it. Otherwise
        // it falls back to launchImagePicker.
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(view.context)) {
            galleryLauncher.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                )
            )
        } else {
            launchImagePicker()
        }
    }

    fun onResetMapClicked(view: View) {
        viewModel.clearSelectedBackground()
        dismiss()
    }

    fun onCloseClicked(view: View) {
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The behavior is set when the dialog is shown, because the sheet container exists by
        // then. Expanding with a peek height of 0 opens the sheet fully instead of stopping
        // partway.
        dialog.setOnShowListener { _ ->
            dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                ?.let {
                    val behavior = BottomSheetBehavior.from(it)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.peekHeight = 0
                }
        }
        return dialog
    }

    fun launchImagePicker() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        imageLauncher.launch(intent)
    }

    private fun launchCamera() {
        val destination = ImageUtil.getAttachmentDir(requireContext())
        // Removes any earlier photo at the destination before the camera is asked to write there.
        destination.delete()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera app gets the file as a content URI under this FileProvider authority, which
        // must match the provider declared in the manifest.
        val photoURI = FileProvider.getUriForFile(
            requireContext(),
            "ch.admin.swisstopo.fileprovider",
            destination
        )
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        imageLauncher.launch(intent)
    }

    companion object {

        val className: String = SmartStoryOptionsBottomSheet::class.java.canonicalName

        fun newInstance(): SmartStoryOptionsBottomSheet {
            return SmartStoryOptionsBottomSheet()
        }
    }
}
