/*
 * Renders each emitted color state into the location sheet's color controls and sends option taps
 * back to the color view model. A state selects either the global color or a tour-specific one.
 * The radios, preview, option row, favorite overlay and bound location all follow from that
 * choice. In custom mode, tapping an option stores its color for locationId through selectColor.
 */
package app.location2

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import app.widgets.ViewRadioGroup
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.helpers.UserColorHelper
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.flow.FlowCollector
import tours.ColorState

class ColorSelectionCollector(
    val defaultRadio: RadioButton,
    val customRadio: RadioButton,
    val colorPreview: ImageView,
    val colorOptions: FlexboxLayout,
    val fragment: LocationDetailBottomSheetFragment,
    val colorsByView: Map<View, UserColor>,
    val locationId: Long
) : FlowCollector<ColorState> {

    override suspend fun emit(value: ColorState) {
        defaultRadio.isChecked = value.isGlobalColorSelected
        customRadio.isChecked = !value.isGlobalColorSelected
        // The preview always shows the global color, or the helper's default when no global color
        // is set.
        colorPreview.setColorFilter(Color.parseColor((value.globalColor ?: UserColorHelper.defaultColor()).color))
        colorOptions.visibility = if (!value.isGlobalColorSelected) View.VISIBLE else View.GONE
        // In custom mode a missing tour color falls back to the global one; e.g. global set and
        // tour null gives the global color, and both null gives null.
        val color = if (value.isGlobalColorSelected) value.globalColor else value.tourSpecificColor ?: value.globalColor
        customRadio.updateLayoutParams<ViewGroup.LayoutParams> {
            width = if (value.isGlobalColorSelected) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val detail = fragment.locationDetail
        // While no detail is loaded, the overlay and the binding are skipped.
        if (detail != null) {
            fragment.updateFavoriteOverlay(detail.location, detail.isFavorite, color)
            fragment.bindLocation(detail.location, detail.isFavorite, color)
        }
        val group = ViewRadioGroup(colorOptions.children.toList())
        if (!value.isGlobalColorSelected) {
            val customColor = value.tourSpecificColor?.color
            // The stored custom color must equal the color of some entry in colorsByView, because
            // first() throws when nothing matches.
            if (customColor != null) {
                // Check the option whose color matches the stored custom color
                group.check(colorsByView.filter { it.value.color == customColor }.keys.first().id)
            }
            // The listener is attached only after the check above. It is removed in global mode,
            // so taps on the hidden options store nothing.
            group.setOnCheckedChangeListener { viewId -> selectColor(colorsByView, fragment, locationId, viewId) }
        } else {
            group.setOnCheckedChangeListener(null)
        }
    }

    companion object {
        fun selectColor(colorsByView: Map<View, UserColor>, fragment: LocationDetailBottomSheetFragment, locationId: Long, viewId: Int) {
            // Finds the tapped view by id; the first match wins, and first() throws if no view has
            // that id.
            val color = colorsByView.filter { it.key.id == viewId }.values.first()
            fragment.colorPickerViewModel.setFavoriteColor(locationId, color)
        }
    }
}
