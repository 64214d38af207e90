package poi

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import app.theme.SwisstopoColors
import app.theme.SwisstopoTheme
import app.ui.binding.LayerLegendBinding
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.html.HtmlFragment
import poi.compose.PoiDetailHeader

class PoiMobilityBottomSheetFragment : BottomSheetFragment(R.layout.fragment_layer_legend_bottom_sheet) {

    /**
     * Both flags are fixed at true, so the sheet always reports a close button and always asks for
     * sheet initialisation.
     */
    private val isAllowedFullscreen: Boolean = true
    private val isDraggable: Boolean = true

    private lateinit var poi: PoiBaseLayerData

    /**
     * Set in onViewCreated and cleared in onDestroyView. Reading binding outside that window
     * throws because of the !!.
     */
    private var _binding: LayerLegendBinding? = null
    private val binding: LayerLegendBinding
        get() = _binding!!
    private val viewModel: PoiDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle, a missing key or a value of another type all end in the
        // IllegalArgumentException, so newInstance is the expected way to build this fragment.
        poi = arguments?.get(ARG_POI_DATA) as? PoiBaseLayerData
            ?: throw IllegalArgumentException("Argument '$ARG_POI_DATA' not found")
        // This sheet shows only the header, so neither the height nor the sun times are loaded.
        viewModel.loadPoi(poi, showHeight = false, showSun = false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = LayerLegendBinding.bind(view.findViewById<View>(R.id.layer_legend_bottom_sheet))
        // Metadata comes from a shared cache keyed by the POI's reference class. If the cache or
        // the entry is absent, this is null and the HTML placeholders below become empty strings.
        val poiMetadata = PoiMetadataCache.cache?.get(poi.poiReferenceClass)
        binding.composeTitle.setContent {
            SwisstopoTheme {
                Column {
                    // collectAsState turns the view model flows into Compose state. The header
                    // then recomposes when the load started in onCreate delivers details or a
                    // distance.
                    val poiDetails = viewModel.poiDetails.collectAsState()
                    val distanceToPoi = viewModel.distanceToPoi.collectAsState()
                    PoiDetailHeader(
                        data = poi,
                        poiDetailState = poiDetails,
                        metadata = poiMetadata,
                        distanceToPoiState = distanceToPoi,
                        onHeaderMeasured = {}
                    )
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 10.dp),
                        color = SwisstopoColors.divider
                    )
                }
            }
        }
        // Hides the layout's own title, since the Compose header takes its place, and shows the
        // container that will hold the HTML fragment. Only the start and end padding change.
        binding.apply {
            title.isVisible = false
            fragmentContainer.isVisible = true
            root.setPaddingRelative(
                resources.getDimensionPixelSize(R.dimen.spacing_large_smaller),
                root.paddingTop,
                resources.getDimensionPixelSize(R.dimen.spacing_large_smaller),
                root.paddingBottom
            )
        }
        val language = getString(R.string.language_key)
        val html = poi.htmlDescription?.let {
            val copyright = poiMetadata?.copyright?.getByLanguage(language) ?: ""
            val htmlWithCopyright = it.replace("{COPYRIGHT}", copyright)
            val link = poiMetadata?.link?.getByLanguage(language) ?: ""
            htmlWithCopyright.replace("{LINK}", link)
        } ?: ""
        // The tag check stops a second HtmlFragment being added when the view is recreated while
        // the child fragment manager still holds the first one.
        if (childFragmentManager.findFragmentByTag(HtmlFragment::class.java.canonicalName) == null) {
            childFragmentManager.beginTransaction().add(
                R.id.layer_legend_fragment_container,
                HtmlFragment.newInstanceFromHtml(html),
                HtmlFragment::class.java.canonicalName
            ).commit()
        }

        // Queued on the view's message queue, so the map event runs after onViewCreated has
        // returned rather than during view creation.
        view.post {
            drawerViewModel.triggerMapEvent {
                showPoiLayer(poi)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun hasCloseButton(): Boolean =
        isAllowedFullscreen


    override fun isSameClassName(className: String?): Boolean =
        ClassNameRegistry.classNames.contains(className)

    override fun onActiveClose(backpressed: Boolean) {
        super.onActiveClose(backpressed)
        drawerViewModel.triggerMapEvent {
            selectPoi(poi.featureIdentifier)
        }
    }

    /**
     * Starts at half height. setSheetHeightRatio stores the ratio it is given, and
     * getHalfExpandedRatio returns it unchanged.
     */
    private var sheetHeightRatio = 0.5f
    override fun setSheetHeightRatio(ratio: Float) {
        sheetHeightRatio = ratio
    }

    /**
     * Null when the fragment has no context.
     */
    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun getHalfExpandedRatio(): Float =
        sheetHeightRatio

    override fun needsSheetInit(): Boolean {
        return isDraggable
    }

    companion object {
        private const val ARG_POI_DATA = "ARG_POI_DATA"

        /**
         * Stores the POI under ARG_POI_DATA, where onCreate reads it back. bundleOf throws at
         * runtime if PoiBaseLayerData is not a type a Bundle can hold.
         */
        fun newInstance(poi: PoiBaseLayerData): PoiMobilityBottomSheetFragment =
            PoiMobilityBottomSheetFragment().apply {
                arguments = bundleOf(ARG_POI_DATA to poi)
            }
    }
}
