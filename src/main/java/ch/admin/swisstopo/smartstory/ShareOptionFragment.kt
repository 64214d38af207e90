/*
 * Bottom-sheet fragment that exports a story image in three ways: a generic share chooser, a save
 * to a user-chosen document, and an Instagram story intent. Each path reads the background state
 * and the sticker file for the current sticker type from the activity-scoped ShareViewModel. The
 * share and save paths merge both into one 1080x1920 PNG with composeImage, while the Instagram
 * path passes the two files as separate content URIs. Saving takes two steps: the click opens the
 * system document picker, and the chosen URI comes back through onFileChosen, which writes the
 * image on the IO dispatcher.
 */
package ch.admin.swisstopo.smartstory

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsManager
import analytics.ShareDestination
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.ui.binding.ShareActionsBinding
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.extensions.getHeightWithMargins
import imaging.InstagramStoryIntent
import java.io.File
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util2.FileHelper
import app.util2.ImageUtil

class ShareOptionFragment : BottomSheetFragment(R.layout.fragment_share_option) {
    /**
     * Non-null only between onViewCreated and onDestroyView, so getBinding must not be called
     * outside that window.
     */
    private var binding: ShareActionsBinding? = null

    private val viewModel: ShareViewModel by activityViewModels()

    /**
     * Launchers are created as fields because registerForActivityResult has to run before the
     * fragment reaches STARTED; the Instagram result is discarded.
     */
    private val instagramLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::ignoreActivityResult)

    private val saveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onFileChosen)

    /**
     * Stays 0 until setSheetHeightRatio is called, and getHalfExpandedRatio returns it unchanged.
     */
    private var sheetHeightRatio: Float = 0f

    override fun setSheetHeightRatio(ratio: Float) {
        sheetHeightRatio = ratio
    }

    override fun getHalfExpandedRatio(): Float = sheetHeightRatio

    override fun hasCloseButton(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds to the share_option_root child rather than to the fragment's root view.
        binding = ShareActionsBinding.bind(view.findViewById(R.id.share_option_root))

        getBinding().instaShareButton.setOnClickListener(::onInstagramClick)
        getBinding().shareButton.setOnClickListener(::onSaveToPhotoLibraryClick)
        getBinding().saveButton.setOnClickListener(::onSaveToFilesClick)
    }

    fun getBinding(): ShareActionsBinding = binding!!

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun onSaveToPhotoLibraryClick(view: View) {
        val background = viewModel.backgroundImage.value
        val sticker = viewModel.stickerFiles[viewModel.stickerType.value]
        // Only Error blocks here; any other non-Loaded state passes the guard, but the Loaded
        // check below then does nothing.
        if (background is ShareState.Error || sticker == null) {
            showMessage(R.string.smart_story_save_to_photo_library_button, R.string.smart_story_network_error_title)
            return
        }

        try {
            if (background is ShareState.Loaded) {
                val composedImage = composeImage(background.file, sticker)
                // The file is overwritten each time, so every share reuses the same cache path.
                val imagesFolder = File(requireContext().externalCacheDir, "shared/finalImage/")
                imagesFolder.mkdirs()
                val finalImageFile = File(imagesFolder, "swisstopo.png")
                FileHelper.saveBitmap(composedImage, finalImageFile)
                // A content URI lets the receiving app read the cache file without direct file
                // access.
                val uri = FileProvider.getUriForFile(
                    requireContext(),
                    "ch.admin.swisstopo.fileprovider",
                    finalImageFile,
                )

                // Logged only after the image has been written and the URI built, so failed
                // attempts are not counted.
                AnalyticsManager.trackEvent(
                    AnalyticsEvent.SmartStoryShared(
                        viewModel.stickerType.value,
                        viewModel.hasSelectedBackground(),
                        ShareDestination.GENERIC,
                    )
                )
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "image/png"
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                val shareIntent = Intent.createChooser(sendIntent, "Share image using")
                startActivity(shareIntent)
            }
        } catch (exception: Exception) {
            // Any failure in decoding, composing, writing or URI lookup ends here with the generic
            // error dialog.
            showMessage(R.string.smart_story_save_to_photo_library_button, R.string.smart_story_error_text)
            exception.printStackTrace()
        }
    }

    private fun onSaveToFilesClick(view: View) {
        // Tracked before the picker opens, so the event is recorded even if the user then cancels.
        AnalyticsManager.trackEvent(
            AnalyticsEvent.SmartStoryShared(
                viewModel.stickerType.value,
                viewModel.hasSelectedBackground(),
                ShareDestination.PHOTOLIBRARY,
            )
        )
        // Asks the system picker to create a new openable PNG document, with "swisstopo" as the
        // suggested name.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/png"
            putExtra(Intent.EXTRA_TITLE, "swisstopo")
        }
        saveLauncher.launch(intent)
    }

    private fun onFileChosen(result: ActivityResult) {
        // A cancelled picker or a result without data does nothing.
        if (result.resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            result.data?.data?.let { uri ->
                saveBitmap(uri)
            }
        }
    }

    private fun showMessage(title: Int, subTitle: Int) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title).setMessage(subTitle)
        builder.setPositiveButton(R.string.ok) { _, _ -> }
        builder.show()
    }

    /**
     * The same guard as the share path, checked on the main thread before any background work
     * starts.
     */
    private fun saveBitmap(uri: Uri) {
        val background = viewModel.backgroundImage.value
        val sticker = viewModel.stickerFiles[viewModel.stickerType.value]
        if (background is ShareState.Error || sticker == null) {
            showMessage(R.string.smart_story_save_to_photo_library_button, R.string.smart_story_network_error_title)
            return
        }

        // Runs in the view's lifecycle scope, so the write is cancelled if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                when (background) {
                    is ShareState.Loaded -> {
                        val composedImage = composeImage(background.file, sticker)
                        // If the resolver returns no stream, the coroutine ends silently with no
                        // toast and no error.
                        requireContext().contentResolver.openOutputStream(uri)?.use { stream ->
                            composedImage.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        } ?: return@launch
                        // Toasts and dialogs have to be created on the main thread, so the code
                        // switches back from IO.
                        withContext(Dispatchers.Main) {
                            Toast.makeText(requireContext(), getString(R.string.smart_story_toast_message), Toast.LENGTH_SHORT)
                                .show()
                        }

                    }
                    else -> withContext(Dispatchers.Main) {
                        // Reached when the background is neither Error nor Loaded, for example
                        // while it is still pending.
                        showMessage(
                            R.string.smart_story_save_to_photo_library_button,
                            R.string.smart_story_extention_missing
                        )
                    }
                }
            } catch (exception: Exception) {
                // Exceptions thrown on the IO thread are shown on the main thread.
                withContext(Dispatchers.Main) {
                    showMessage(R.string.smart_story_save_to_photo_library_button, R.string.smart_story_error_text)
                    exception.printStackTrace()
                }
            }
        }
    }

    private fun onInstagramClick(view: View) {
        // Returns silently, with no dialog, if the background is not Loaded or no sticker file
        // exists for the current type.
        val background = (viewModel.backgroundImage.value as? ShareState.Loaded)?.file ?: return
        val backgroundUri = FileProvider.getUriForFile(
            requireContext(),
            "ch.admin.swisstopo.fileprovider",
            background,
        )

        val file = viewModel.stickerFiles[viewModel.stickerType.value] ?: return
        val uri = FileProvider.getUriForFile(requireContext(), "ch.admin.swisstopo.fileprovider", file)
        val intent = InstagramStoryIntent.createStoryIntent(requireContext(), backgroundUri, uri)
        // Only the sticker URI gets an explicit read grant to the Instagram package here.
        requireContext().grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        AnalyticsManager.trackEvent(
            AnalyticsEvent.SmartStoryShared(
                viewModel.stickerType.value,
                viewModel.hasSelectedBackground(),
                ShareDestination.INSTAGRAM,
            )
        )
        instagramLauncher.launch(intent)
    }

    private fun ignoreActivityResult(@Suppress("UNUSED_PARAMETER") result: ActivityResult) = Unit

    override fun getBottomInsetPx(): Int? {
        // Returns null before the view exists or when the drag handle is missing; otherwise the
        // handle's height plus its top and bottom margins, e.g. 4 + 8 + 8 = 20 px.
        val handle = view?.findViewById<ImageView>(R.id.bottom_sheet_drag_indicator) ?: return null

        return handle.height +
            ((handle.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
            ((handle.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
    }

    /**
     * Falls back to 0 for the handle part when getBottomInsetPx returns null.
     */
    override fun getBasePeekHeight(): Int? {
        // drag handle plus the share options
        return (getBottomInsetPx() ?: 0) + getBinding().container.getHeightWithMargins()
    }

    override fun getDefaultSheetState(): Int = BottomSheetBehavior.STATE_COLLAPSED

    private fun composeImage(backgroundAssetUri: File, stickerAssetUri: File): Bitmap {
        // max(1080, 1920) is 1920, and that is the size limit passed to the loader.
        val backgroundImage = ImageUtil.loadScaledBitmap(backgroundAssetUri, max(1080, 1920))
        val targetBitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(targetBitmap)

        // The smaller axis ratio scales the background so that it covers the whole target. For a
        // 2160x2880 image the ratios are 2 and 1.5, so 1.5 is chosen.
        val ratio = min(
            backgroundImage.width / 1080f,
            backgroundImage.height / 1920f
        )

        // Half of the overflow on each axis, mapped back to source pixels. For 2160x2880 at ratio
        // 1.5: dx = (1440 - 1080) / 2 * 1.5 = 270 and dy = 0, so the source rect is 1620x2880, a
        // centered 9:16 crop.
        val dx = abs(((backgroundImage.width / ratio) - 1080).div(2f).times(ratio).toInt())
        val dy = abs(((backgroundImage.height / ratio) - 1920).div(2f).times(ratio).toInt())

        canvas.drawBitmap(
            backgroundImage,
            Rect(dx, dy, backgroundImage.width - dx, backgroundImage.height - dy),
            Rect(0, 0, 1080, 1920),
            null,
        )

        // overlay image
        val overlay = BitmapFactory.decodeFile(stickerAssetUri.absolutePath)
        val overlayWidth = overlay.width
        val overlayHeight = overlay.height

        // The sticker spans 90% of the width (972 px), so startX = (1080 - 972) / 2 = 54.
        val targetWidth = 1080 * 0.9
        val startX = abs(((1080 - targetWidth) / 2.0f).toInt())
        // Placed 200 px above the bottom edge. This uses the sticker's drawn height.
        val startY = 1920 - 200 - (targetWidth / (overlayWidth / overlayHeight.toFloat())).toInt()
        // The height follows the sticker's aspect ratio. A 600x300 sticker is drawn 486 px high,
        // startY = 1920 - 200 - 486 = 1234, and the destination rect is (54, 1234, 1026, 1720).
        canvas.drawBitmap(
            overlay,
            Rect(0, 0, overlayWidth, overlayHeight),
            Rect(
                startX,
                startY,
                (startX + targetWidth).toInt(),
                (startY + targetWidth / (overlayWidth / overlayHeight.toFloat())).toInt()
            ),
            null,
        )
        // The returned bitmap is a new 1080x1920 ARGB_8888 image, independent of the loaded
        // background and sticker bitmaps.
        return targetBitmap
    }

    companion object {
        /**
         * Takes no arguments; all data comes from the shared view model.
         */
        fun newFragment() = ShareOptionFragment()
    }
}
