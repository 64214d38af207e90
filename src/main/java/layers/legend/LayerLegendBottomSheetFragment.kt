/*
 * Shows a layer's legend in a bottom sheet. The companion packs legend ids, a layer id and a title
 * resource into the arguments, and onViewCreated starts loading unless a legend page is already
 * attached. loadLegend fetches the legend on the IO dispatcher, fills the placeholders of its HTML
 * on the main thread and hands the result to an HtmlFragment in the container. While loading, the
 * progress view is shown and the container hidden; on failure an error group with a retry button
 * is shown, and retry runs loadLegend again. The offline timestamp comes from the activity-scoped
 * view model, keyed by the same layer id.
 */
package layers.legend

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import ch.admin.swisstopo.R
import app.extensions.dpToPx
import app.extensions.formatTimestamp
import wellenia.AviationTimestampViewModel
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.html.HtmlFragment
import location.LayerServiceController
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LayerLegendBottomSheetFragment :
    BottomSheetFragment(R.layout.fragment_layer_legend_bottom_sheet) {

    /**
     * Scoped to the activity, so its timestampsPerLayer state is shared with the activity's other
     * fragments; loadLegend reads it once per load.
     */
    val legendViewModel: AviationTimestampViewModel by activityViewModels()

    private val draggable: Boolean = true

    /**
     * Half-expanded ratio handed to the base sheet through getHalfExpandedRatio; it starts at half
     * height and changes only through setSheetHeightRatio.
     */
    private var bottomSheetOffset = 0.5f

    companion object {
        private const val ARG_LEGEND_IDS = "ARG_LEGEND_IDS"
        private const val ARG_LAST_UPDATE_LAYER_ID = "ARG_LAST_UPDATE_LAYER_ID"
        private const val ARG_TITLE = "ARG_TITLE"

        fun newInstance(
            legendIds: String?,
            lastUpdateLayerId: String?,
        ) = newInstanceWithTitle(
            legendIds = legendIds,
            lastUpdateLayerId = lastUpdateLayerId,
            title = R.string.layers_legende_title,
        )

        /**
         * A null title falls back to the default legend title, so ARG_TITLE always holds a string
         * resource id that onViewCreated can pass to setText.
         */
        fun newInstanceWithTitle(
            legendIds: String?,
            lastUpdateLayerId: String?,
            @StringRes title: Int?,
        ): LayerLegendBottomSheetFragment {
            val fragment = LayerLegendBottomSheetFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_LEGEND_IDS, legendIds)
                putString(ARG_LAST_UPDATE_LAYER_ID, lastUpdateLayerId)
                putString(ARG_LEGEND_IDS, legendIds)
                putInt(ARG_TITLE, title ?: R.string.layers_legende_title)
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = requireView().requireViewById<TextView>(R.id.layer_legend_title)
        arguments?.let { bundle ->
            title.setText(bundle.getInt(ARG_TITLE))
        }
        // The child fragment manager restores an attached HtmlFragment when the view is recreated,
        // so finding it by its tag means the legend is already shown and fetching again is
        // skipped.
        if (this.childFragmentManager.findFragmentByTag(HtmlFragment::class.java.canonicalName) == null) {
            loadLegend()
        }
    }

    override fun hasCloseButton(): Boolean = draggable

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        super.onWindowInsetsApplied(windowInsets)
        val insets =
            windowInsets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars())
        view?.findViewById<FragmentContainerView?>(R.id.layer_legend_fragment_container)?.apply {
            // The bottom inset is the larger of the keyboard and system bar insets, plus
            // 16.dpToPx; for example a 48 px inset where 16.dpToPx is 32 px gives 80 px of
            // padding.
            val paddingInPx = insets.bottom + 16.dpToPx
            setPadding(paddingLeft, paddingTop, paddingRight, paddingInPx)
        }
    }

    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun setSheetHeightRatio(heightRatio: Float) {
        bottomSheetOffset = heightRatio
    }

    override fun getHalfExpandedRatio() = bottomSheetOffset

    private fun loadLegend() {
        val fragmentContainerView = requireView().requireViewById<FragmentContainerView>(R.id.layer_legend_fragment_container)
        val progressBar = requireView().requireViewById<View>(R.id.loading_view)
        progressBar.isVisible = true
        fragmentContainerView.isInvisible = true
        val layerId = arguments?.getString(ARG_LAST_UPDATE_LAYER_ID)
        val legendId = arguments?.getString(ARG_LEGEND_IDS)

        lifecycleScope.launch(Dispatchers.IO) {
            // When no timestamp data exists for this layer the value stays null, and the
            // placeholder later shows "-".
            val timestamp = legendViewModel.timestampsPerLayer.value.getDataOrNull()?.get(layerId)
            try {
                val service = LayerServiceController[requireContext()]
                val layerLegend = service.fetchLegend(legendId, layerId)
                // A null or empty legend HTML skips this block and reaches the throw below, which
                // the catch turns into the generic error message.
                layerLegend.legendHtml?.takeIf { it.isNotEmpty() }?.let { html ->
                    withContext(Dispatchers.Main) {
                        // The fragment may have been removed while the fetch ran; returning then
                        // avoids getString and view access on a fragment that is no longer added.
                        if (html.isEmpty() || !isAdded) {
                            return@withContext
                        }
                        // Fill the placeholders of the legend HTML with localized labels and the offline timestamp
                        val text = html
                            .replace(
                                oldValue = "\$layer_offline_timestamp_label",
                                newValue = getString(R.string.layer_offline_timestamp),
                            )
                            .replace(
                                oldValue = "\$layer_offline_timestamp_value",
                                newValue = timestamp?.downloadedAt?.let {
                                    // Formats as two-digit day and month, four-digit year and
                                    // 24-hour time; with no download time the value becomes "-".
                                    it.formatTimestamp("dd.MM.yyyy HH:mm")
                                } ?: "-",
                            )
                            .replace(
                                oldValue = "\$layer_last_check_label",
                                newValue = getString(R.string.layer_last_check),
                            )
                            .replace(
                                oldValue = "\$layer_last_update_label",
                                newValue = getString(R.string.layer_last_update),
                            )
                        fragmentContainerView.isVisible = true
                        // Using the class name as tag is what lets onViewCreated find this page
                        // later and skip reloading.
                        childFragmentManager.commit {
                            replace(
                                R.id.layer_legend_fragment_container,
                                HtmlFragment.newInstanceFromHtml(text),
                                HtmlFragment::class.java.canonicalName,
                            )
                        }
                        progressBar.isGone = true
                    }
                } ?: throw IllegalStateException("Legend HTML is missing")
            } catch (exception: Exception) {
                // Every exception from the fetch, including the missing-HTML one, ends here; only
                // an IOException gets the network message, all others the generic one.
                withContext(Dispatchers.Main) {
                    progressBar.isGone = true
                    showErrorMessage(
                        if (exception is IOException) {
                            R.string.error_loading_data_network_retry
                        } else {
                            R.string.error_loading_data_generic_retry
                        },
                    )
                }
            }
        }
    }

    private fun showErrorMessage(@StringRes errorString: Int) {
        val errorGroup = requireView().requireViewById<LinearLayout>(R.id.layer_legend_error_group)
        val errorMessage = requireView().requireViewById<TextView>(R.id.layer_legend_error_message)
        val retryButton =
            requireView().requireViewById<Button>(R.id.layer_legend_error_retry_button)
        errorMessage.setText(errorString)
        // Retry hides the error group and calls loadLegend again, which shows the progress view
        // and hides the container before fetching anew.
        retryButton.setOnClickListener {
            errorGroup.isGone = true
            loadLegend()
        }
        errorGroup.isVisible = true
    }
}
