/*
 * Shows a bottom sheet with the details of a geological area that arrives as a serialized
 * argument. onViewCreated reads that argument, builds one text section each for age, genesis and
 * lithology when it has content, and fills the header title and text. If any of the three is
 * present, the sheet opens half expanded at ratio 0.5; otherwise it stays collapsed. The peek
 * height covers the header, and the maximum slide ratio follows the height of the content.
 * Creating the view focuses the map on the area, and destroying the view resets the map.
 */
package geology.poi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.extensions.formatDecimal
import app.extensions.getHeightWithMargins
import app.ui.binding.GeologicalInfoSectionBinding
import app.ui.binding.GeologyZoneBinding
import app.util2.getLocalizedByLanguage
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.GeologieAreaInfo
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import layers.legend.LayerLegendBottomSheetFragment

class GeologyBottomSheetFragment :
    BottomSheetFragment(R.layout.fragment_geology_bottom_sheet) {
    private lateinit var _binding: GeologyZoneBinding
    private val binding: GeologyZoneBinding
        get() = _binding
    private lateinit var geologieAreaInfo: GeologieAreaInfo

    /**
     * Holds the half-expanded ratio: 0 until onViewCreated finds content, then 0.5.
     */
    private var backgroundAlpha: Float = 0.0f

    override fun hasCloseButton(): Boolean = true

    /**
     * Returns true for either geology sheet class, so both count as the same kind of sheet.
     */
    override fun isSameClassName(className: String?) = className in FragmentClassNames.fragmentClassNames

    override fun getDefaultSheetState() = BottomSheetBehavior.STATE_COLLAPSED

    override fun setSheetHeightRatio(ratio: Float) {
        backgroundAlpha = ratio
    }

    override fun getHalfExpandedRatio(): Float {
        return backgroundAlpha
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _binding = GeologyZoneBinding.bind(view.findViewById<View>(R.id.geology_detail_root)!!)

        // Fails fast when newInstance was bypassed and the argument is missing.
        this.geologieAreaInfo = arguments?.get(
            ARG_GEOLOGIE_AREA_INFO
        ) as GeologieAreaInfo?
            ?: throw IllegalArgumentException("Argument '$ARG_GEOLOGIE_AREA_INFO' not found")
        val currentLanguage = getString(R.string.language_key)

        // With no age, genesis or lithology, only the header shows, so its divider is hidden and
        // the sheet keeps its collapsed default.
        if (geologieAreaInfo.age == null &&
            geologieAreaInfo.genesis == null &&
            geologieAreaInfo.lithology == null
        ) {
            binding.geologyZoneDivider.alpha = 0f
        } else {
            val ratio = 0.5f
            setSheetHeightRatio(ratio)
            updateRatiosAndStateOfBottomSheet(BottomSheetBehavior.STATE_HALF_EXPANDED)
        }

        // age
        geologieAreaInfo.age?.let {
            // Falls back from epoch title to period title to the other title, then localizes
            // whichever is found.
            val epoch = (it.period?.epochTitle ?: it.period?.periodTitle ?: it.other?.title)
                ?.let { localizedString ->
                    localizedString.getLocalizedByLanguage(currentLanguage)
                }

            val startText = it.start.formatDecimal(2)
            val endText = it.end.formatDecimal(2)
            // Only start gives "start unit – today", only end gives "end unit", and neither gives
            // an empty string.
            val text = when {
                it.start != null && it.end != null -> {
                    "$startText" + " – " + "$endText " + getString(R.string.geology_info_age_unit)
                }

                it.start != null -> {
                    "$startText " + getString(R.string.geology_info_age_unit) + " – " + getString(R.string.geology_info_age_today)
                }

                it.end != null -> {
                    "$endText " + getString(R.string.geology_info_age_unit)
                }

                else -> ""
            }

            // The range line comes first and the epoch second; a null epoch is dropped later by
            // addSectionIfNotEmpty.
            var ageList: List<String?> = if (!text.isBlank()) {
                arrayListOf(text, epoch)
            } else {
                listOf(epoch)
            }

            addSectionIfNotEmpty(
                getString(R.string.geology_info_age_epoch),
                ageList,
                "geology-ages",
                R.string.geology_info_epoch_legend_title
            )
        }

        // genesis
        geologieAreaInfo.genesis?.let {
            val genesisText = it.title.getLocalizedByLanguage(currentLanguage)
            addSectionIfNotEmpty(
                getString(R.string.geology_info_genesis),
                listOf(genesisText),
                "geology-genesis",
                R.string.geology_info_genesis_legend_title
            )
        }

        // lithology
        geologieAreaInfo.lithology?.let {
            val title = it.title.getLocalizedByLanguage(currentLanguage)
            val info = it.desc?.getLocalizedByLanguage(currentLanguage)
            // The empty entry puts a blank line between title and description; lithology is the
            // last section added, so its bottom divider is hidden.
            addSectionIfNotEmpty(
                getString(R.string.geology_info_lithology),
                arrayListOf(title, "", info),
                "geology-lithology",
                R.string.geology_info_lithology_legend_title
            )?.findViewById<View>(R.id.geo_area_section_divider)?.alpha = 0f
        }

        binding.geologyZoneTitle.text = geologieAreaInfo.name.getLocalizedByLanguage(currentLanguage)
        binding.geologyZoneText.text = getString(R.string.geology_info_geological_formation)

        // reset the map and focus it on the selected geology area
        view.post {
            drawerViewModel.triggerMapEvent {
                resetMap()
                focusStation(geologieAreaInfo.identifier)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Leaves the map without the area focus once the sheet's view is gone.
        drawerViewModel.triggerMapEvent {
            resetMap()
        }
    }

    /**
     * Inflates a section with no parent, appends it to the sheet root and wires its info button to
     * a legend sheet for key and title2.
     */
    private fun addSection(title: String, description: String, key: String, title2: Int): View {
        val sectionBinding = GeologicalInfoSectionBinding.inflate(LayoutInflater.from(context))
        sectionBinding.title.text = title
        sectionBinding.description.text = description
        sectionBinding.infoButton.setOnClickListener {
            LayerLegendBottomSheetFragment.newInstanceWithTitle(key, null, title2)
                .show(parentFragmentManager)
        }
        binding.root.addView(sectionBinding.root)
        return sectionBinding.root
    }

    /**
     * Drops nulls and joins the rest with newlines; for example listOf(null) gives "", so nothing
     * is added and null is returned.
     */
    private fun addSectionIfNotEmpty(title: String, description: List<String?>, key: String, title2: Int): View? {
        val descriptionText = description.filterNotNull().joinToString("\n")
        return if (!descriptionText.isBlank()) {
            addSection(title, descriptionText, key, title2)
        } else {
            null
        }
    }

    /**
     * Sums the drag indicator, the container's top padding and the title, text and divider
     * heights, which is the header height.
     */
    override fun getBottomInsetPx(): Int {
        val result = getDragIndicatorHeight() + (binding.root.parent as ViewGroup).paddingTop

        return result + (binding.geologyZoneTitle.getHeightWithMargins() +
            binding.geologyZoneText.getHeightWithMargins() +
            binding.geologyZoneDivider.getHeightWithMargins())
    }

    /**
     * The collapsed sheet shows exactly the header measured by getBottomInsetPx.
     */
    override fun getBasePeekHeight(): Int {
        return getBottomInsetPx()
    }

    /**
     * Returns 1 before the view exists; otherwise content height over sheet height, clamped, e.g.
     * 600 over 1200 gives 0.5.
     */
    override fun getMaxSlideRatio(): Float {
        val sheetView = view ?: return 1f

        val maxSheetHeight = getDragIndicatorHeight() + binding.root.getHeightWithMargins()

        return (maxSheetHeight / sheetView.getHeightWithMargins().toFloat()).coerceIn(0f, 1f)
    }

    companion object {
        private const val ARG_GEOLOGIE_AREA_INFO = "ARG_GEOLOGIE_AREA_INFO"

        /**
         * Reuses any existing arguments bundle and adds the area info under the private key.
         */
        fun newInstance(geologieAreaInfo: GeologieAreaInfo) = GeologyBottomSheetFragment().apply {
            arguments = (arguments ?: Bundle()).apply {
                putSerializable(ARG_GEOLOGIE_AREA_INFO, geologieAreaInfo)
            }
        }
    }
}
