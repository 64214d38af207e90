/*
 * Shows an app error as a bottom sheet in one of two forms, chosen by a flag in the arguments: a
 * no-connection section with a retry button, or a section listing the affected map layers. It must
 * be built through newInstance, because onViewCreated requires the serialized AppErrorState and
 * the flag from that bundle. Layer names from the error state are resolved to string resources and
 * shown as items of a Flexbox-laid-out adapter. getBasePeekHeight measures from whichever section
 * is visible, and getHalfExpandedRatio returns the value last passed to setSheetHeightRatio.
 */
package error

import adapter.BaseItemListAdapter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.errors.AppErrorState
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import app.offline.ErrorLayerItem

class ErrorBottomSheetFragment : BottomSheetFragment(R.layout.fragment_error_bottom_sheet) {

    private lateinit var layerRecyclerView: RecyclerView
    private lateinit var basicRecyclerViewAdapter: BaseItemListAdapter
    /**
     * Returned by getHalfExpandedRatio; it is 0f until setSheetHeightRatio has been called.
     */
    private var sheetOffset = 0f

    override val hasCloseButton = true

    override fun isBottomPaddingEnabled() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = requireArguments()
        // The cast throws if the argument is missing or of another type.
        val errorState = bundle.getSerializable(errorStateKey) as AppErrorState
        val isRecoverableError = bundle.getBoolean(recoverableErrorKey, false)

        val errorSection = findView<ViewGroup>(R.id.section_layer_error)
        val noConnectionSection = findView<ViewGroup>(R.id.section_no_connection)
        layerRecyclerView = findView(R.id.layer_recyclerview)

        // adapter for the list of affected layers
        basicRecyclerViewAdapter = BaseItemListAdapter(requireContext())

        if (isRecoverableError) {
            noConnectionSection.visibility = View.VISIBLE
            errorSection.visibility = View.GONE

            val noConnectionRetryButton = findView<Button>(R.id.no_connection_retry)
            noConnectionRetryButton.setOnClickListener {
                retryConnection()
            }
        } else {
            noConnectionSection.visibility = View.GONE
            errorSection.visibility = View.VISIBLE
            populateAffectedLayers(errorState.affectedLayerTitleKeys)
            // post waits until layout has run, so bottomButtonLayout.height is measured rather
            // than 0. The height is added to the existing padding, e.g. a 120 px button layout and
            // 16 px padding give 136 px.
            bottomButtonLayout.post {
                // Extra bottom padding by the height of the button layout so that the last layer can be scrolled fully up
                layerRecyclerView.updatePadding(bottom = bottomButtonLayout.height + layerRecyclerView.paddingBottom)
            }
        }

        // The loop breaks after the first entry, so only the first error code is shown; with no
        // codes, the TextView keeps its layout text.
        for (errorCode in errorState.errorCodes) {
            findView<TextView>(R.id.error_code).text = errorCode
            break
        }
    }

    override fun setSheetHeightRatio(ratio: Float) {
        sheetOffset = ratio
    }

    override fun getBasePeekHeight(): Int? {
        // Returns null while the content holder's top is not yet known.
        val containerTop = getContentHolderTop() ?: return null
        val noConnectionBottom = findView<ViewGroup>(R.id.section_no_connection).bottom
        // The recoverable sheet shows only the no-connection section (the layer section is GONE
        // there), so its bottom gives the peek height; the other sheet uses the layer section.
        val lastBottom = if (arguments?.getBoolean(recoverableErrorKey, false) != true) {
            findView<ViewGroup>(R.id.section_layer_error).bottom
        } else {
            noConnectionBottom
        }
        // E.g. a container top of 40 and a section bottom of 300 give a peek height of 340.
        return containerTop + lastBottom
    }

    override fun getHalfExpandedRatio() = sheetOffset

    private fun retryConnection() {
        // Only a map event that calls clearSearchOverlay is sent; nothing in this method closes
        // the sheet.
        drawerViewModel.triggerMapEvent {
            clearSearchOverlay()
        }
    }

    /**
     * The keys that we receive in the `AppErrorState` are background map layer names and map layer names.
     * Therefore we map them to the string resource keys that contain the layer titles.
     */
    private fun populateAffectedLayers(affectedLayerTitleKeys: ArrayList<String>) {
        // Lays the layer items out in rows, left to right.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layerRecyclerView.layoutManager = layoutManager
        layerRecyclerView.adapter = basicRecyclerViewAdapter
        // Clearing first means a repeated call does not append the same layers again.
        basicRecyclerViewAdapter.clear()

        val mapLayerSettingsFactory = MapLayerSettingsFactory.Companion
        // Each raw name is first tried as a background layer and then as a map layer, and the
        // first title key found replaces it. A name matching neither keeps its raw form, and
        // mapNotNull drops any entry whose resolved key is null.
        affectedLayerTitleKeys.mapNotNull { affectedLayerTitleKey ->
            var layerKey: String? = affectedLayerTitleKey
            val backgroundLayer = mapLayerSettingsFactory.backgroundLayerFromName(affectedLayerTitleKey)
            val backgroundTitleKey = backgroundLayer?.let { mapLayerSettingsFactory.backgroundLayerTitleKey(it) }
            if (backgroundTitleKey != null) {
                layerKey = backgroundTitleKey
            } else {
                val layer = mapLayerSettingsFactory.mapLayerFromName(affectedLayerTitleKey)
                if (layer != null) {
                    layerKey = mapLayerSettingsFactory.layerTitleKey(layer)
                }
            }
            return@mapNotNull layerKey
        }.distinct().forEach { layerKey ->
            val layerTitle = context?.let { it.resources.getIdentifier(layerKey, "string", it.packageName) }
            if (layerTitle != null && layerTitle != 0) {
                basicRecyclerViewAdapter.add(ErrorLayerItem(layerTitle))
            }
        }
    }

    companion object {
        val tag: String? = ErrorBottomSheetFragment::class.java.canonicalName
        private val errorStateKey = "ERROR_STATE"
        private val recoverableErrorKey = "IS_RECOVERABLE_ERROR"

        /**
         * Stores both values in the arguments bundle that onViewCreated and getBasePeekHeight read
         * back.
         */
        fun newInstance(appErrorState: AppErrorState, recoverableError: Boolean): ErrorBottomSheetFragment {
            return ErrorBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(errorStateKey, appErrorState)
                    putBoolean(recoverableErrorKey, recoverableError)
                }
            }
        }
    }
}
