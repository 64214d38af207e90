/*
 * Shows a bottom sheet of map-data attribution links for the background layer that `newInstance`
 * stores in the fragment arguments. `onViewCreated` reads that layer, wires each link to open its
 * URL and shows the third link for one layer only. A button looks up the layer's legend and opens
 * it in a separate sheet. The sheet's slide ratio is worked out from the measured content height
 * against the sheet view's height. The binding is valid only between `onViewCreated` and
 * `onDestroyView`.
 */
package app.attribution

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import app.extensions.getHeightWithMargins
import app.ui.FlagViewModel
import app.ui.binding.MapAttributionBinding
import app.util.openUrlOnClick
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.common.BottomSheetFragment
import layers.legend.LayerLegendBottomSheetFragment

class MapAttributionFragment : BottomSheetFragment(
    contentLayoutRes = R.layout.fragment_map_attribution,
) {

    private val viewModel: FlagViewModel by activityViewModels()
    /**
     * Set in onViewCreated and cleared in onDestroyView; requireBinding throws
     * IllegalStateException if read outside that window.
     */
    private var binding: MapAttributionBinding? = null
    private val requireBinding get() = checkNotNull(binding)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = MapAttributionBinding.bind(view.requireViewById(R.id.map_attribution_bottom_sheet))

        // The layer is only present when the fragment was built through newInstance; any other
        // construction fails here with IllegalStateException.
        val backgroundLayer = arguments?.getSerializable(ARG_KEY_BACKGROUND_LAYER) as BackgroundMapLayer?
            ?: error("No background layer specified for attribution")

        requireBinding.mapAttributionSwisstopo.openUrlOnClick(getString(R.string.map_attribution_topo_url))
        requireBinding.mapAttributionOsm.openUrlOnClick(getString(R.string.map_attribution_osm_url))
        // Only VECTOR_IMAGERY_BASEMAP shows this link; every other background layer hides it,
        // though its click handler is still set.
        requireBinding.mapAttributionMaptiler.isVisible = backgroundLayer == BackgroundMapLayer.VECTOR_IMAGERY_BASEMAP
        requireBinding.mapAttributionMaptiler.openUrlOnClick(getString(R.string.map_attribution_maptiler_url))
        requireBinding.otherSourcesButton.setOnClickListener {
            // The legend id is looked up on each tap; when the layer has none, the tap does
            // nothing and no sheet opens.
            val backgroundLayerLegendId = MapLayerSettingsFactory.backgroundLegendId(backgroundLayer)
            if (backgroundLayerLegendId != null) {
                LayerLegendBottomSheetFragment
                        .newInstance(
                            legendIds = backgroundLayerLegendId,
                            lastUpdateLayerId = null,
                        )
                        .showSheet(
                            fm = parentFragmentManager,
                            allowStateLoss = true,
                        )
            }
        }
    }



    override fun hasCloseButton(): Boolean {
        return true
    }

    /**
     * Stays 1f until the base class calls setSheetHeightRatio; getHalfExpandedRatio returns
     * whatever was last stored here.
     */
    private var sheetRatio: Float = 1f

    override fun setSheetHeightRatio(ratio: Float) {
        sheetRatio = ratio
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    // Override to prevent peeking the bottom sheet.
    override fun getBasePeekHeight(): Int? = 0

    // Override to compute the height based on binding content
    override fun getMaxSlideRatio(): Float {
            // Before the view exists, or after it is gone, a fixed half ratio is returned, so
            // requireBinding below is never reached without a view.
            val bottomSheetView = view ?: return 0.5F
            val bottomSheetHeight = bottomSheetView.getHeightWithMargins()
            val dragIndicatorHeight = findView<View>(R.id.bottom_sheet_drag_indicator)?.getHeightWithMargins() ?: 0
            val layoutHeight = requireBinding.root.getHeightWithMargins()
            val contentHeight = layoutHeight + dragIndicatorHeight
            // Example: a 400 px layout plus a 24 px drag indicator in an 800 px sheet gives 424 /
            // 800 = 0.53; content taller than the sheet, such as 900 / 800, is coerced to 1.
            val ratio = contentHeight.toFloat() / bottomSheetHeight
            return ratio.coerceIn(0f, 1f)
        }

    override fun getHalfExpandedRatio(): Float {
        return sheetRatio
    }

    companion object {

        private const val ARG_KEY_BACKGROUND_LAYER = "ARG_KEY_BACKGROUND_LAYER"

        val VECTOR_LAYERS: Set<BackgroundMapLayer> = setOf(
            BackgroundMapLayer.VECTOR_BASEMAP,
            BackgroundMapLayer.VECTOR_IMAGERY_BASEMAP,
            BackgroundMapLayer.VECTOR_BASEMAP_WINTER
        )

        /**
         * Putting the layer in the arguments bundle rather than a field lets the framework restore
         * it when the fragment is recreated.
         */
        fun newInstance(backgroundLayer: BackgroundMapLayer): MapAttributionFragment {
            return MapAttributionFragment()
                    .apply {
                        arguments = bundleOf(ARG_KEY_BACKGROUND_LAYER to backgroundLayer)
                    }
        }

    }
}
