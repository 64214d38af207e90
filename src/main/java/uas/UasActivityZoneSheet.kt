/*
 * Shows a bottom sheet with the details of one UAS activity zone, which newInstance passes as a
 * Serializable argument. onViewCreated binds every field and records the zone id in the
 * activity-scoped UasZoneViewModel. It then posts a map event that shows the zone. onDestroyView
 * resets the map only while the stored id still equals this zone's id, so a sheet that already
 * took over the selection is left alone. The binding is valid only between onViewCreated and
 * onDestroyView.
 */
package uas

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import app.extensions.formatDate
import app.ui.binding.UasActivityZoneDetailBinding
import app.util2.localizedText
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.UasActivityZone
import ch.admin.swisstopo.common.BottomSheetFragment
import java.time.LocalDate

class UasActivityZoneSheet : BottomSheetFragment(R.layout.fragment_uas_activity_zone_bottom_sheet) {
    private var _binding: UasActivityZoneDetailBinding? = null
    /**
     * Activity scope lets successive sheets see and overwrite the same selected id.
     */
    private val viewModel by activityViewModels<UasZoneViewModel>()

    private val draggable = true
    /**
     * Starts at half height, is changed through setSheetHeightRatio and is read back by
     * getHalfExpandedRatio.
     */
    private var halfExpandedRatio = 0.5f
    lateinit var zone: UasActivityZone

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = UasActivityZoneDetailBinding.bind(view.findViewById<View>(R.id.uas_activity_zone_detail_root)!!)
        // A missing argument throws IllegalArgumentException, and a value of another type fails
        // the cast.
        zone = (arguments?.get(ARG_ZONE)
            ?: throw IllegalArgumentException("Argument '$ARG_ZONE' not found")) as UasActivityZone
        viewModel.selectedZoneId = zone.identifier

        binding.sheetTitle.setText(R.string.layer_uas_aktivitaetszonen)
        val name = zone.title?.localizedText(requireContext())
        binding.uasActivityZoneDetailName.text = name
        binding.uasActivityZoneDetailName.isVisible = !name.isNullOrEmpty()
        // formatDate here is the private String extension below, so a non-ISO date is shown as
        // received.
        bindField(binding.uasActivityZoneDetailStartDateTime, binding.uasActivityZoneDetailStartDateTimeText, zone.startDateTime.formatDate())
        bindField(binding.uasActivityZoneDetailEndDateTime, binding.uasActivityZoneDetailEndDateTimeText, zone.endDateTime.formatDate())
        bindField(binding.uasActivityZoneDetailValidity, binding.uasActivityZoneDetailValidityText, zone.validity)
        bindField(binding.uasActivityZoneDetailLowerLimit, binding.uasActivityZoneDetailLowerLimitText, zone.lowerLimit)
        bindField(binding.uasActivityZoneDetailUpperLimit, binding.uasActivityZoneDetailUpperLimitText, zone.upperLimit)
        bindField(binding.uasActivityZoneDetailHeightAboveGround, binding.uasActivityZoneDetailHeightAboveGroundText, zone.heightAboveGround)
        bindField(binding.uasActivityZoneDetailDescription, binding.uasActivityZoneDetailDescriptionText, zone.descriptionText)
        bindField(binding.uasActivityZoneDetailExistingDetectionSystems, binding.uasActivityZoneDetailExistingDetectionSystemsText, zone.existingDetectionSystems)
        bindField(binding.uasActivityZoneDetailCoordination, binding.uasActivityZoneDetailCoordinationText, zone.coordination)

        // Posted to the view's message queue, so the map event runs after onViewCreated returns.
        view.post { drawerViewModel.triggerMapEvent { showRoute(zone.identifier) } }
    }

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        super.onWindowInsetsApplied(windowInsets)

        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        // Bottom padding equals the system bar inset plus spacing_medium_large, so a 48 px bar and
        // a 24 px dimension give 72 px.
        view?.findViewById<LinearLayout>(R.id.uas_activity_zone_detail_content)?.let {
            val bottomSpacing =
                insets.bottom + resources.getDimensionPixelSize(R.dimen.spacing_medium_large)
            it.setPadding(
                it.paddingLeft,
                it.paddingTop,
                it.paddingRight,
                bottomSpacing,
            )
        }
    }

    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedRatio = ratio
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Only the sheet that still owns the selection clears it and resets the map.
        if (viewModel.selectedZoneId == zone.identifier) {
            viewModel.selectedZoneId = null
            drawerViewModel.triggerMapEvent { resetMap() }
        }
    }

    /**
     * Null while the fragment has no context.
     */
    override fun getBasePeekHeight(): Int? =
        context
            ?.resources
            ?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    /**
     * Null and empty values hide both views; text is only set for a non-empty value, so a hidden
     * view keeps its previous text.
     */
    private fun bindField(labelView: TextView, valueView: TextView, value: String?) {
        val hasValue = !value.isNullOrEmpty()
        labelView.isVisible = hasValue
        valueView.isVisible = hasValue
        value?.takeIf { it.isNotEmpty() }?.let { valueView.text = it }
    }

    // Falls back to the raw value when it is not an ISO date
    private fun String?.formatDate(): String? {
        if (this == null) return null
        // Any string LocalDate.parse rejects, including one with a time part, is returned
        // unchanged instead of throwing.
        return runCatching { LocalDate.parse(this).formatDate() }.getOrElse { this }
    }

    /**
     * Throws NullPointerException if used before onViewCreated or after onDestroyView.
     */
    private val binding: UasActivityZoneDetailBinding
        get() = _binding!!

    override fun getHalfExpandedRatio() = halfExpandedRatio

    companion object {
        private const val ARG_ZONE = "ARG_ZONE"

        /**
         * A fresh instance has no arguments, so a new Bundle holding the serialized zone is set.
         */
        fun newInstance(zone: UasActivityZone): UasActivityZoneSheet {
            return UasActivityZoneSheet().apply {
                val args = arguments ?: Bundle()
                args.putSerializable(ARG_ZONE, zone)
                arguments = args
            }
        }
    }
}
