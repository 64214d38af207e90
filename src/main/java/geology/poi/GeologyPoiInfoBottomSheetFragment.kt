/*
 * Fills the geology POI sheet from a GeologiePoiInfo passed as a Serializable argument, so the
 * sheet has to be made by newInstance. The view binding is kept in a nullable field that
 * onDestroyView clears. The image loader's callbacks reach the views through that field, so a load
 * that finishes after the view is gone changes nothing. The height ratio is only held here; the
 * sheet container sets and reads it.
 */
package geology.poi

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.ui.binding.GeologyPoiBinding2
import app.util2.localizedText
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.GeologiePoiInfo
import ch.admin.swisstopo.common.BottomSheetFragment
import coil.load
import kotlin.math.roundToInt

/**
 * Sheet MapFragment opens for a tapped geology POI (its GeologiePoiBottomSheet.newInstance(info)):
 * type, first photo, description, viewing direction and LV95 position.
 */
class GeologyPoiInfoBottomSheetFragment : BottomSheetFragment(R.layout.fragment_geology_poi_bottom_sheet) {

    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private var _binding: GeologyPoiBinding2? = null
    private var halfExpandedRatio = 0.5f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding wraps the content root inside the layout, not the fragment's whole view.
        val binding = GeologyPoiBinding2.bind(view.findViewById(R.id.geology_poi_content_root))
        _binding = binding
        // The deprecated untyped getSerializable is used at every API level; without the argument
        // the cast throws.
        @Suppress("DEPRECATION")
        val info = requireArguments().getSerializable(ARG_GEOLOGIE_POI_INFO) as GeologiePoiInfo
        val context = requireContext()

        binding.typeLabel.text = info.title.localizedText(context)
        binding.type.text = info.type.localizedText(context)
        binding.description.text = info.poiDescription.localizedText(context)
        binding.viewingDirection.visibility = if (info.viewingDirection != null) View.VISIBLE else View.GONE
        // A missing label becomes an empty string, and the angle is rounded, so 123.6 degrees is
        // shown as 124.
        info.viewingDirection?.let { direction ->
            binding.viewingDirection.text = getString(
                R.string.geology_poi_viewing_direction_format,
                direction.label.localizedText(context) ?: "",
                direction.degrees.roundToInt()
            )
        }
        // Grouping separators and no decimals in the default locale, so in English east 2600000.4
        // and north 1200000.6 show as "2,600,000 / 1,200,001".
        binding.coordinates.text = "%,.0f / %,.0f".format(info.lv95Coordinate.east, info.lv95Coordinate.north)
        // The POI brings no altitude; the altitude row stays empty.
        binding.altitude.visibility = View.GONE

        // Only the first image is shown; with no image the whole image area is hidden.
        val image = info.images.firstOrNull()
        if (image == null) {
            binding.imageContainer.visibility = View.GONE
        } else {
            binding.loadingIndicator.visibility = View.VISIBLE
            // The image address is IMAGE_HOST with the image's path appended directly, with no
            // separator added.
            binding.image.load(IMAGE_HOST + image.staticWsPath) {
                listener(
                    onSuccess = { _, _ -> _binding?.loadingIndicator?.visibility = View.GONE },
                    onError = { _, _ ->
                        _binding?.loadingIndicator?.visibility = View.GONE
                        _binding?.errorIndicator?.visibility = View.VISIBLE
                    }
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun hasCloseButton(): Boolean = true

    /**
     * True only for class names contained in FragmentClassNames.fragmentClassNames.
     */
    override fun isSameClassName(className: String?) = className in FragmentClassNames.fragmentClassNames

    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedRatio = ratio
    }

    override fun getHalfExpandedRatio(): Float = halfExpandedRatio

    companion object {
        private const val ARG_GEOLOGIE_POI_INFO = "ARG_GEOLOGIE_POI_INFO"
        private const val IMAGE_HOST = "https://prod-static.maps.example/v20"

        /**
         * The only way to get the argument that onViewCreated requires.
         */
        fun newInstance(geologiePoiInfo: GeologiePoiInfo) = GeologyPoiInfoBottomSheetFragment().apply {
            arguments = bundleOf(ARG_GEOLOGIE_POI_INFO to geologiePoiInfo)
        }
    }
}
