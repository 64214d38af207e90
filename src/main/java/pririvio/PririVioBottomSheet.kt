/*
 * Shows the details of one region in a bottom sheet and keeps the map's selection in step with it.
 * newInstance stores the region and its layer type as arguments, and onViewCreated reads them
 * back. onViewCreated then records the selection in an activity-scoped view model, fills each
 * detail row through bindRow, and posts a map event that selects the region. onDestroyView clears
 * the selection and resets the map, but only if no other region has claimed the selection since
 * this sheet opened.
 */
package pririvio

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.ui.binding.PririVioDetailBinding
import app.util2.getLocalizedByLanguage
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.RegionInfo
import ch.admin.swisstopo.app.shared.map.RegionLayerType
import ch.admin.swisstopo.common.BottomSheetFragment

class PririVioBottomSheet : BottomSheetFragment(R.layout.fragment_wild_region_bottom_sheet) {

    /**
     * Set in onViewCreated and nulled in onDestroyView; binding throws if it is read outside that
     * window.
     */
    private var _binding: PririVioDetailBinding? = null

    val binding: PririVioDetailBinding
        get() = _binding!!

    private lateinit var regionInfo: RegionInfo
    private lateinit var regionType: RegionLayerType

    /**
     * Scoped to the activity, so every sheet of that activity shares one selection; this lets a
     * sheet see whether a newer sheet has replaced its region.
     */
    val viewModel: RegionSelectionViewModel by activityViewModels()

    override val hasCloseButton: Boolean = true

    /**
     * Stored by setSheetHeightRatio and returned by getHalfExpandedRatio; it stays 0.5 until a
     * ratio is set.
     */
    private var halfExpandedRatio: Float = 0.5f

    override fun getHalfExpandedRatio(): Float = halfExpandedRatio

    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedRatio = ratio
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = PririVioDetailBinding.bind(view.findViewById(R.id.pririvio_detail_root))

        // Arguments are only filled by newInstance; if either key is missing or holds another
        // type, the view cannot be built and this throws.
        regionInfo = arguments?.get(ARG_REGION_INFO) as? RegionInfo
            ?: throw IllegalArgumentException("Argument '$ARG_REGION_INFO' not found")
        regionType = arguments?.get(ARG_REGION_TYPE) as? RegionLayerType
            ?: throw IllegalArgumentException("Argument '$ARG_REGION_TYPE' not found")

        // The selection is recorded before the map event is posted, so onDestroyView can compare
        // it later.
        viewModel.setSelectedRegion(regionInfo.identifier to regionType)

        val languageValue = getString(R.string.language_key)

        // As an expression without else, this when compiles only because it covers every
        // RegionLayerType value.
        val detailType = when (regionType) {
            RegionLayerType.WILDRUHEZONEN -> R.string.layer_wildruhezonen_vector
            RegionLayerType.WILDSCHUTZGEBIETE -> R.string.layer_wildschutzgebiete_vector
        }

        binding.sheetTitle.setText(detailType)

        binding.regionName.setText(regionInfo.general?.zoneName)

        val localizedRoute = regionInfo.line?.typeOfRoute?.getLocalizedByLanguage(languageValue)
        bindRow(binding.pririvioDetailRoute, binding.pririvioDetailRouteText, localizedRoute)

        bindRow(
            binding.pririvioDetailRouteLimitations,
            binding.pririvioDetailRouteLimitationsText,
            regionInfo.line?.limitation
        )

        val localizedProtectionStatus = regionInfo.general?.protectionStatus?.getLocalizedByLanguage(languageValue)
        bindRow(
            binding.pririvioDetailProtectionStatus,
            binding.pririvioDetailProtectionStatusText,
            localizedProtectionStatus
        )

        val localizedDispositions = regionInfo.general?.dispositions?.getLocalizedByLanguage(languageValue)
        bindRow(binding.pririvioDetailDispositions, binding.pririvioDetailDispositionsText, localizedDispositions)

        bindRow(
            binding.pririvioDetailAdditionalInfos,
            binding.pririvioDetailAdditionalInfosText,
            regionInfo.general?.additionalInformation
        )

        bindRow(
            binding.pririvioDetailProtectionPeriod,
            binding.pririvioDetailProtectionPeriodText,
            regionInfo.general?.protectionPeriod
        )

        bindRow(
            binding.pririvioDetailDecisionBasis,
            binding.pririvioDetailDecisionBasisText,
            regionInfo.general?.decisionBasis
        )

        bindRow(
            binding.pririvioDetailDecisionYear,
            binding.pririvioDetailDecisionYearText,
            regionInfo.general?.decisionYear
        )

        bindRow(binding.pririvioDetailCanton, binding.pririvioDetailCantonText, regionInfo.general?.canton)

        // The canton link row gets a fixed button label only when a URL exists, so bindRow hides
        // the row when there is no URL.
        val cantonButtonTitle = if (regionInfo.general?.cantonUrl.isNullOrEmpty()) {
            null
        } else {
            getString(R.string.herdenschutz_link_button)
        }
        bindRow(
            binding.pririvioDetailCantonUrl,
            binding.pririvioDetailCantonUrlText,
            cantonButtonTitle,
            regionInfo.general?.cantonUrl
        )

        // Posting queues the map selection on the view's message queue, so it runs after the
        // current onViewCreated work has finished.
        view.post {
            drawerViewModel.triggerMapEvent { selectRegion(regionInfo.identifier, regionType) }
        }
    }

    // Shows the row only when it has text; with a URL the text is underlined and opens the link.
    fun bindRow(titleView: TextView, textView: TextView, text: String?, url: String? = null) {
        val isEmpty = text.isNullOrEmpty()
        val hasUrl = !url.isNullOrEmpty()
        // Only linked text is underlined over its full length; for example "Link" with a non-empty
        // URL gets a span from 0 to 4.
        val htmlUnwrapped: CharSequence? = if (!isEmpty && hasUrl) {
            SpannableString(text).apply {
                setSpan(
                    UnderlineSpan(),
                    0,
                    text?.length ?: 0,
                    0
                )
            }
        } else {
            text
        }
        textView.text = htmlUnwrapped
        // The title and the text are hidden together, so a row without a value leaves no empty
        // label behind.
        textView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        titleView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        if (!isEmpty && hasUrl) {
            textView.setOnClickListener {
                val navigationIntent = Intent(Intent.ACTION_VIEW)
                navigationIntent.data = Uri.parse(url)
                // If no installed app handles the URL, the exception is logged and the tap does
                // nothing else.
                try {
                    context?.startActivity(navigationIntent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(
                        PririVioBottomSheet::class.java.canonicalName,
                        e.message,
                        e
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Suppose region 7 opened and region 9 then opened another sheet; the selection now holds
        // 9, so this sheet for 7 leaves the selection and the map alone.
        viewModel.getSelectedRegion()?.let {
            // Clear the selection only when it still belongs to this region.
            if (it.first == regionInfo.identifier && it.second == regionType) {
                viewModel.setSelectedRegion(null)
                drawerViewModel.triggerMapEvent { resetMap() }
            }
        }
        // The binding is cleared after super and after the selection check, since that check only
        // needs the region fields.
        _binding = null
    }

    /**
     * Returns null while no context is attached.
     */
    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    companion object {
        private const val ARG_REGION_INFO = "ARG_REGION_INFO"
        private const val ARG_REGION_TYPE = "ARG_REGION_TYPE"

        fun newInstance(regionInfo: RegionInfo, regionType: RegionLayerType): PririVioBottomSheet {
            return PririVioBottomSheet().apply {
                // Both values are serialized under the same keys that onViewCreated reads, so
                // RegionInfo and RegionLayerType must be Serializable.
                arguments = (arguments ?: Bundle()).apply {
                    putSerializable(ARG_REGION_INFO, regionInfo)
                    putSerializable(ARG_REGION_TYPE, regionType)
                }
            }
        }
    }
}
