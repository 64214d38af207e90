/*
 * Shows a share preview for one tour: a background photo plus one sticker (cover text, map or
 * profile), both driven by flows of a ShareViewModel scoped to the host activity. onCreate reads
 * the tour ID and starts the background load. onViewCreated binds the views, wires the buttons and
 * radio group, renders background states, and shows the cover sticker first. Each sticker choice
 * asks the view model to create that sticker and replaces the single sticker collector. The start
 * button is enabled only while a sticker image is shown, and the binding is valid only between
 * onViewCreated and onDestroyView.
 */
package ch.admin.swisstopo.smartstory

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import app.ui2.BaseFragment
import app.ui.binding.ShareStoryBinding
import app.util.collectWhenStarted
import app.util2.ImageUtil
import ch.admin.swisstopo.R
import imaging.LoadState as StickerState
import imaging.StoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ShareFragment : BaseFragment(R.layout.fragment_share) {

    companion object {
        /**
         * canonicalName may be null, which is why the exposed tag is nullable; ShareActivity uses
         * it as the fragment tag.
         */
        private val TAG = ShareFragment::class.java.canonicalName

        /**
         * Stores the ID under the same key onCreate reads with requireArguments, so a fragment
         * created without these arguments throws in onCreate.
         */
        fun newInstance(tourId: Long): ShareFragment {
            return ShareFragment().apply {
                arguments = bundleOf(
                    "ARG_TOUR_ID" to tourId
                )
            }
        }

        val tag: String?
            get() = TAG
    }

    private var _binding: ShareStoryBinding? = null
    /**
     * Throws if it is touched before onViewCreated or after onDestroyView has cleared the backing
     * field.
     */
    private val binding get() = _binding!!
    /**
     * Stays 0 until onCreate copies it from the arguments.
     */
    private var tourId = 0L
    /**
     * Collector for the sticker currently shown; showSticker cancels and replaces it.
     */
    private var stickerJob: Job? = null

    /**
     * Shared with the host activity, so its state outlives this fragment's view and survives
     * configuration changes.
     */
    private val viewModel: ShareViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tourId = requireArguments().getLong("ARG_TOUR_ID")

        // Runs on every fragment creation, including after recreation, so the background load is
        // requested again each time.
        viewModel.loadBackgroundImage(tourId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binds the share_root child view rather than the fragment's root view.
        _binding = ShareStoryBinding.bind(view.findViewById(R.id.share_root))

        binding.changeBackgroundButton.setOnClickListener {
            onShareClicked(it)
        }
        binding.toolbar.setNavigationOnClickListener {
            onBackClicked(it)
        }
        // Marks the text button to match the cover sticker shown at the end of onViewCreated;
        // isSelected is only a view state, separate from the group's checked id.
        binding.textRadioButton.isSelected = true
        binding.mapRadioButton.isSelected = false
        binding.profileRadioButton.isSelected = false

        binding.storyRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            onStickerTypeChanged(group, checkedId)
        }

        binding.startButton.setOnClickListener {
            onInfoClicked(it)
        }
        // Each state makes exactly one of the loading indicator, photo and error views visible.
        viewLifecycleOwner.collectWhenStarted(viewModel.backgroundImage) { state ->
            binding.shareBackgroundLoadingIndicator.visibility =
                if (state is ShareState.Loading) View.VISIBLE else View.GONE
            binding.shareBackgroundPhotoImage.visibility =
                if (state is ShareState.Loaded) View.VISIBLE else View.GONE
            binding.shareBackgroundError.visibility =
                if (state is ShareState.Error) View.VISIBLE else View.GONE

            if (state is ShareState.Loaded) {
                val density = resources.displayMetrics.density
                // Converts 400 dp to pixels; for example, a density of 2.0 gives 800 px as the
                // target width.
                val imageWith = (400 * density).toInt()

                // Decodes off the main thread; the collector suspends until the bitmap is ready
                // and then sets it on the main thread.
                val bitmap = withContext(Dispatchers.IO) {
                    ImageUtil.loadScaledBitmap(state.file, imageWith)
                }
                binding.shareBackgroundPhotoImage.setImageBitmap(bitmap)
            }

            if (state is ShareState.Error) {
                // The listener is attached only after an error, and retrying reloads the
                // background for the same tour.
                binding.shareBackgroundError.setOnClickListener {
                    showRetryDialog {
                        viewModel.loadBackgroundImage(tourId)
                    }
                }
            }
        }

        // Matches the text radio button that was preselected above.
        showSticker(StoryItem.COVER)
    }

    private fun onShareClicked(view: View) {
        // The change-background button opens the options bottom sheet.
        SmartStoryOptionsBottomSheet.newInstance()
            .show(parentFragmentManager, SmartStoryOptionsBottomSheet.className)
    }

    private fun onBackClicked(view: View) {
        // Back finishes the whole activity instead of popping a back stack entry.
        requireActivity().finish()
    }

    private fun onStickerTypeChanged(group: RadioGroup, checkedId: Int) {
        // Each branch marks one button selected and shows the matching sticker; any other id is
        // ignored.
        when (checkedId) {
            R.id.smart_story_radio_button_text -> {
                binding.textRadioButton.isSelected = true
                binding.mapRadioButton.isSelected = false
                binding.profileRadioButton.isSelected = false

                showSticker(StoryItem.COVER)
            }

            R.id.smart_story_radio_button_map -> {
                binding.textRadioButton.isSelected = false
                binding.mapRadioButton.isSelected = true
                binding.profileRadioButton.isSelected = false

                showSticker(StoryItem.MAP)
            }

            R.id.smart_story_radio_button_profil -> {
                binding.textRadioButton.isSelected = false
                binding.mapRadioButton.isSelected = false
                binding.profileRadioButton.isSelected = true

                showSticker(StoryItem.PROFILE)
            }
        }
    }

    private fun onInfoClicked(view: View) {
        // Reached only from the start button, which is enabled only while a sticker image is
        // shown.
        val dialog = ShareOptionFragment.newFragment()
        dialog.show(
            parentFragmentManager
        )
    }

    private fun showSticker(stickerType: StoryItem) {
        // Requests creation first; the collector then picks this type's entry out of the state
        // map, which holds entries for several types.
        viewModel.createSticker(tourId, stickerType)

        // One collector at a time: the one of the sticker shown before would otherwise keep
        // drawing its own sticker on later emissions.
        stickerJob?.cancel()
        stickerJob = viewLifecycleOwner.collectWhenStarted(viewModel.stickerStatesFlow) { stickerStates ->
            val sticker = stickerStates[stickerType] ?: return@collectWhenStarted

            when (sticker) {
                StickerState.LOADING -> showStickerLoading()
                StickerState.ERROR -> showStickerError(stickerType)
                StickerState.SUCCESS -> {
                    val imageFile = viewModel.stickerFiles[stickerType]
                    showStickerImage(Uri.fromFile(imageFile))
                }
            }
        }
    }

    /**
     * Retrying calls showSticker again, which re-requests creation and restarts the collector.
     */
    private fun showStickerError(stickerType: StoryItem) {
        binding.shareStickerImage.visibility = View.GONE
        binding.socialShareLoading.root.visibility = View.GONE
        binding.socialShareError.root.visibility = View.VISIBLE
        binding.socialShareError.retryButton.setOnClickListener {
            showRetryDialog {
                showSticker(stickerType)
            }
        }
        binding.startButton.isEnabled = false
    }

    private fun showRetryDialog(onRetryClicked: () -> Unit) {
        // The parent is null because the AlertDialog supplies the container for this view.
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_smart_story_error, null)

        // Not cancelable, so only the retry or cancel button closes it.
        val alertDialog = AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setView(dialogView)
            .show()
        val retryButton = dialogView.findViewById<View>(R.id.smart_story_retry)!!
        val cancelButton = dialogView.findViewById<View>(R.id.smart_story_cancel)!!

        cancelButton.setOnClickListener {
            alertDialog.dismiss()
        }
        retryButton.setOnClickListener {
            // The retry action runs before the dialog is dismissed.
            onRetryClicked()
            alertDialog.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree so the fragment does not hold it after its view is destroyed.
        _binding = null
    }

    /**
     * Start stays disabled while the sticker loads.
     */
    private fun showStickerLoading() {
        binding.shareStickerImage.visibility = View.GONE
        binding.socialShareLoading.root.visibility = View.VISIBLE
        binding.socialShareError.root.visibility = View.GONE
        binding.startButton.isEnabled = false
    }

    private fun showStickerImage(stickerFile: Uri) {
        binding.shareStickerImage.visibility = View.VISIBLE
        binding.socialShareLoading.root.visibility = View.GONE
        binding.socialShareError.root.visibility = View.GONE
        binding.shareStickerImage.setImageURI(stickerFile)
        // This is the only place that enables start.
        binding.startButton.isEnabled = true
    }
}
