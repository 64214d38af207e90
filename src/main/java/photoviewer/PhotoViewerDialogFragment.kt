package photoviewer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import ch.admin.swisstopo.geology.ImageModel

import app.ui.binding.PhotoViewerBinding

import geology.poi.ImageAdapter

class PhotoViewerDialogFragment : DialogFragment() {

    private var binding: PhotoViewerBinding? = null

    private lateinit var images: List<ImageModel>
    private var selection: Int = 0

    /**
     * Created with the fragment rather than with the view, so it outlives view recreation;
     * onViewCreated gives it the images again each time.
     */
    private val imageAdapter = ImageAdapter()

    /**
     * Sized in onStart because the dialog and its window exist by then; -1 is MATCH_PARENT for
     * both width and height.
     */
    override fun onStart() {
        super.onStart()
        // Let the dialog fill the whole screen.
        dialog?.window?.setLayout(-1, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = requireBinding()
        // With a single image the counter is hidden.
        val hasMultipleImages = images.size > 1
        binding.imageCount.isVisible = hasMultipleImages
        binding.imageSlider.setPageTransformer(MarginPageTransformer(10))
        // All pages share these views, so each selection overwrites the texts and listener left by
        // the previous page.
        binding.imageSlider.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateCounter(position)
                val imageModel = images[position]
                binding.imageCaption.isGone = imageModel.caption.isNullOrEmpty()
                binding.imageCaption.text = imageModel.caption
                var copyright = imageModel.copyright
                imageModel.currentness?.let {
                    copyright = "$it $copyright"
                }
                binding.imageCopyright.isVisible =
                    !imageModel.currentness.isNullOrEmpty() || imageModel.copyright.isNotEmpty()
                binding.imageCopyright.text = copyright

                val licenseText = imageModel.license
                val url = imageModel.licenseUrl
                binding.imageLicense.isGone = licenseText.isNullOrEmpty()
                if (!licenseText.isNullOrEmpty()) {
                    val label = "${getString(ch.admin.swisstopo.R.string.license_label)}: $licenseText"
                    // With a URL, the whole label is underlined and a tap opens the URL in
                    // whatever app handles ACTION_VIEW; if no app does, the error is only logged.
                    if (!url.isNullOrEmpty()) {
                        binding.imageLicense.text = SpannableString(label).apply {
                            setSpan(UnderlineSpan(), 0, label.length, 0)
                        }
                        binding.imageLicense.setOnClickListener {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            try {
                                context?.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                Log.e(TAG, e.message, e)
                            }
                        }
                    } else {
                        binding.imageLicense.text = label
                        // Clears a listener left by an earlier page that had a license URL.
                        binding.imageLicense.setOnClickListener(null)
                    }
                }
            }
        })
        binding.imageSlider.adapter = imageAdapter
        // Posted because setImages runs only after this line. ViewPager2 ignores setCurrentItem
        // while its adapter is empty, so the jump to the starting page waits for the queued
        // runnable.
        binding.imageSlider.post { binding.imageSlider.setCurrentItem(selection, false) }
        binding.closeButton.setOnClickListener { dismiss() }
        imageAdapter.setImages(images)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, ch.admin.swisstopo.R.style.Theme_Topo_FullScreenDialog_PhotoViewer)
        @Suppress("DEPRECATION")
        val list = requireArguments().getParcelableArrayList<ImageModel>(ARG_IMAGES)
        // Missing arguments give an empty image list, and a missing selection keeps 0.
        images = list ?: emptyList()
        selection = requireArguments().getInt(ARG_SELECTION, selection)
    }

    private fun updateCounter(position: Int) {
        // Positions are zero-based: position 0 of 3 images shows "1/3".
        val page = position + 1
        val total = images.size
        val text = "$page/$total"
        requireBinding().imageCount.text = text
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.binding = PhotoViewerBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference, since the fragment can outlive its view.
        this.binding = null
    }

    /**
     * Throws if called before onCreateView or after onDestroyView.
     */
    private fun requireBinding(): PhotoViewerBinding = this.binding!!

    companion object {
        val TAG: String = PhotoViewerDialogFragment::class.java.canonicalName!!

        private const val ARG_IMAGES = "ARG_IMAGES"
        private const val ARG_SELECTION = "ARG_SELECTION"

        /**
         * Creates the dialog and shows it at once. The images go into the arguments bundle and are
         * read back as a Parcelable list.
         */
        fun newInstance(
            fragmentManager: FragmentManager,
            images: List<ImageModel>,
            selection: Int
        ): PhotoViewerDialogFragment {
            val photoViewer = PhotoViewerDialogFragment()
            // putParcelableArrayList takes an ArrayList, so the list is copied into one.
            photoViewer.arguments = bundleOf(ARG_SELECTION to selection).apply { putParcelableArrayList(ARG_IMAGES, ArrayList(images)) }
            // The dialog is shown at once under TAG, and the caller gets back the fragment that is
            // already showing.
            photoViewer.show(fragmentManager, TAG)
            return photoViewer
        }

        fun show(fragmentManager: FragmentManager, images: List<ImageModel>, selection: Int) =
            newInstance(fragmentManager, images, selection)
    }
}

/** The name the POI detail sheet opens the viewer by (PhotoViewerFragment.show). */
typealias PhotoViewerFragment = PhotoViewerDialogFragment
