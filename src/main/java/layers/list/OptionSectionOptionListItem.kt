/*
 * Binds one map layer setting as a checkbox row that may also carry an opacity slider, a legend
 * button and a block of aviation timestamps. Checking the row reports the new state together with
 * the current opacity, and shows or hides the slider. Dragging the slider reports the opacity
 * while it moves, then once more, marked final, when the touch ends. Which optional parts appear
 * depends on the callbacks and timestamp state the item is built with.
 */
package layers.list

import adapter.ItemViewHolder
import adapter.ListItem
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.extensions.formatTimestamp
import app.retrofit.cron.ResourceState
import wellenia.AviationTimestamps
import ch.admin.swisstopo.R
import ch.admin.swisstopo.layers.layersettings.MapLayerSetting
import com.google.android.material.slider.Slider

class OptionSectionOptionListItem(
    val mapLayerEntry: MapLayerSetting,
    var isChecked: Boolean,
    val onCheckedChangeListener: (isChecked: Boolean, alpha: Float) -> Unit,
    val onLegendeClickedListener: (() -> Unit)? = null,
    val initialAlpha: Float = 1f,
    private val onAlphaChanged: ((alpha: Float, isFinal: Boolean) -> Unit)? = null,
    val aviationTimestamps: ResourceState<AviationTimestamps?>? = null
) : ListItem() {

    override val layout: Int get() = R.layout.item_layers_optionsection_option
    // the high bits keep the ids of the different item types apart
    override val stableId: Long get() = mapLayerEntry.layer.ordinal.toLong() and 0xFFFFFFFFL or 0x3_00000000L

    override fun bind(viewHolder: ItemViewHolder) {
        val context: Context = viewHolder.context
        val titleKey = mapLayerEntry.titleKey
        // The string resource is looked up by name at bind time. getIdentifier returns 0 when no
        // string has that name, and then the raw key is shown as the title.
        val titleResId = context.resources.getIdentifier(titleKey, "string", context.packageName)
        val checkbox = viewHolder.findViewById(R.id.layers_optionsection_option_checkbox) as CheckBox
        val title = viewHolder.findViewById(R.id.layers_optionsection_option_title) as TextView
        val alphaContainer = viewHolder.findViewById(R.id.layers_optionsection_alpha_container) as ViewGroup
        val alphaSlider = viewHolder.findViewById(R.id.layers_optionsection_alpha) as Slider
        val aviationTimestampLastUpdateLabel =
            viewHolder.findViewById(R.id.layers_optionsection_option_last_update) as TextView
        val aviationTimestampLastCheckedLabel =
            viewHolder.findViewById(R.id.layers_optionsection_option_last_checked) as TextView
        val aviationTimestampDownloadedAtLabel =
            viewHolder.findViewById(R.id.layers_optionsection_option_downloaded) as TextView
        val layersSectionTimestamps = viewHolder.findViewById(
            R.id.section_layer_timestamps
        ) as LinearLayout
        val hasAlphaSlider = onAlphaChanged != null
        // Clearing first stops a recycled slider from still calling the callbacks of the item it
        // showed before.
        alphaSlider.clearOnSliderTouchListeners()
        alphaSlider.clearOnChangeListeners()
        if (onAlphaChanged != null) {
            alphaSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = Unit
                // Reports the value once the finger lifts, flagged final. The change listener
                // below reports every value along the way, flagged not final.
                override fun onStopTrackingTouch(slider: Slider) {
                    onAlphaChanged?.invoke(slider.value, true)
                }
            })
            alphaSlider.addOnChangeListener { _, value, _ ->
                onAlphaChanged?.invoke(value, false)
            }
        }
        alphaSlider.value = initialAlpha
        // The slider row shows only when an alpha callback exists and the layer is checked. The
        // checkbox listener applies the same rule when the state changes later.
        alphaContainer.visibility = if (hasAlphaSlider && isChecked) View.VISIBLE else View.GONE
        if (titleResId != 0) title.setText(titleResId) else title.text = titleKey

        // A Result shows each timestamp formatted, with a dash for each missing field. Error or
        // Loading shows the block with dashes only. Anything else, including null, hides the
        // block.
        when (aviationTimestamps) {
            is ResourceState.Result -> {
                layersSectionTimestamps.visibility = View.VISIBLE
                val data = aviationTimestamps.data

                aviationTimestampLastUpdateLabel.text =
                    data?.lastUpdate?.let { it.formatTimestamp("dd.MM.yyyy HH:mm") } ?: "-"

                aviationTimestampLastCheckedLabel.text =
                    data?.lastChecked?.let { it.formatTimestamp("dd.MM.yyyy HH:mm") } ?: "-"

                aviationTimestampDownloadedAtLabel.text =
                    data?.downloadedAt?.let { it.formatTimestamp("dd.MM.yyyy HH:mm") } ?: "-"

            }
            is ResourceState.Error, ResourceState.Loading -> {
                layersSectionTimestamps.visibility = View.VISIBLE
                aviationTimestampLastUpdateLabel.text = "-"
                aviationTimestampLastCheckedLabel.text = "-"
                aviationTimestampDownloadedAtLabel.text = "-"
            }
            else -> {
                layersSectionTimestamps.visibility = View.GONE
            }
        }

        // don't connect the listener before, so no onCheckedChangeListener is triggered while binding.
        checkbox.setOnCheckedChangeListener(null)
        // The listener is detached at this point, so restoring the recycled checkbox's state does
        // not report a change.
        checkbox.isChecked = isChecked
        // register again
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            this.isChecked = isChecked
            // Without a slider, the alpha passed on is the initialAlpha the item was built with.
            onCheckedChangeListener(isChecked, if (hasAlphaSlider) alphaSlider.value else initialAlpha)
            alphaContainer.visibility = if (hasAlphaSlider && isChecked) View.VISIBLE else View.GONE
        }
        (viewHolder.findViewById(R.id.item_root_layout) as LinearLayout).setOnClickListener {
            checkbox.isChecked = !checkbox.isChecked
        }
        val legendeButton = viewHolder.findViewById(R.id.layers_optionsection_legende) as View
        // When no legend callback exists, INVISIBLE hides the legend button but keeps its space in
        // the row.
        legendeButton.visibility = if (onLegendeClickedListener != null) View.VISIBLE else View.INVISIBLE
        legendeButton.setOnClickListener { onLegendeClickedListener?.invoke() }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as OptionSectionOptionListItem
        if (mapLayerEntry.layer != other.mapLayerEntry.layer) return false
        if (isChecked != other.isChecked) return false
        // Equality ignores initialAlpha, the timestamps and the callbacks, except for whether an
        // alpha callback exists, so a change only in those counts as no change.
        return (onAlphaChanged == null) == (other.onAlphaChanged == null)
    }

    override fun hashCode(): Int {
        // Int shl 31 keeps only the lowest bit of the entry's hash, moved into the sign bit. For
        // example, a hash of 3 gives Int.MIN_VALUE, plus 1231 for true or 1237 for false.
        return (mapLayerEntry.hashCode() shl 31) + isChecked.hashCode()
    }
}
