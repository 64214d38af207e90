/*
 * A checkable row showing a tour type's icon and name, with a speed slider that is visible only
 * while the row is checked. The slider runs from 0 to 1 and maps non-linearly onto the speed range
 * in TourSpeedSettings: min to initial fills the lower half and initial to max the upper half.
 * applySettings must be called before setSpeed, getSpeed, the label formatter or the change
 * listener runs, because the mapping reads the lateinit settings. The tour type comes from XML
 * attributes read during construction and is applied to the icon, label and formatter in
 * onFinishInflate. SavedState carries the checked state and raw slider position across recreation.
 */
package ch.admin.swisstopo.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.customview.view.AbsSavedState
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourSpeedSettings
import app.ui.binding.TourTypeSpeedSelectorBinding as ViewTourTypeSpeedSelectorBinding
import ch.admin.swisstopo.settings.UnitSettings
import ch.admin.swisstopo.util.DistanceFormatter
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider
import kotlin.math.pow

/**
 * The checked state has no field of its own: it is the visibility of the slider group, which
 * isChecked reads and setChecked writes.
 */
class TourTypeSpeedSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    private val primaryColor = ContextCompat.getColor(context, R.color.primary_1)
    private val contentColor = ContextCompat.getColor(context, R.color.content)

    /**
     * Inflating with this as parent attaches the layout's views as children of this
     * ConstraintLayout.
     */
    private val binding = ViewTourTypeSpeedSelectorBinding.inflate(LayoutInflater.from(context), this)
    private val lightTypeface: Typeface?
    private val boldTypeface: Typeface?
    private lateinit var tourSpeedSettings: TourSpeedSettings
    private lateinit var tourTypeConfig: TourType

    init {
        // In the layout preview, default typefaces replace the font resources and the row starts
        // checked so the slider group shows.
        if (isInEditMode) {
            lightTypeface = Typeface.DEFAULT
            boldTypeface = Typeface.DEFAULT_BOLD
            tourTypeConfig = TourType.BICYCLE
            isChecked = true
        } else {
            lightTypeface = ResourcesCompat.getFont(context, R.font.inter_light)
            boldTypeface = ResourcesCompat.getFont(context, R.font.inter_bold)
        }
        // Must run after the typefaces and binding are set, because readAttributes calls
        // setChecked, which uses both; it also assigns tourTypeConfig, which onFinishInflate
        // reads.
        readAttributes(attrs, defStyleAttr)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding.tourTypeIcon.setImageResource(tourTypeConfig.iconRes)
        binding.tourTypeName.setText(tourTypeConfig.labelRes)
        binding.tourTypeSlider.valueFrom = 0.0f
        binding.tourTypeSlider.valueTo = 1.0f
        // Only types with enabled true get the alternate value appended to the slider label.
        binding.tourTypeSlider.setLabelFormatter(SpeedLabelFormatter(context, tourTypeConfig.enabled))
    }

    /**
     * A last speed outside min..max falls back to initial; with min 2, initial 4 and max 8, a last
     * speed of 10 becomes 4, slider 0.5, while 3 stays and maps to 0.125.
     */
    fun applySettings(settings: TourSpeedSettings, lastTourSpeed: Float) {
        tourSpeedSettings = settings
        val speed = when {
            lastTourSpeed < tourSpeedSettings.min -> tourSpeedSettings.initial.toFloat()
            lastTourSpeed > tourSpeedSettings.max -> tourSpeedSettings.initial.toFloat()
            else -> lastTourSpeed
        }
        binding.tourTypeSlider.value = speedToSlider(speed)
    }

    fun setOnInfoButtonClickListener(listener: OnClickListener?) {
        binding.tourTypeInfoButton.setOnClickListener(listener)
    }

    fun setOnSpeedChangeListener(listener: SpeedChangeListener) {
        binding.tourTypeSlider.addOnChangeListener { _: Slider, value: Float, _: Boolean ->
            val speed = sliderToSpeed(value)
            listener.onSpeedChanged(speed)
        }
    }

    fun setSpeed(newSpeed: Float) {
        // The floor at min matters because the lower branch squares a negative difference: with
        // min 2 and initial 4, a speed of 0 would give 0.5·((0−2)/2)² = 0.5. Speeds above max give
        // values over 1, e.g. 12 gives about 1.21, which the next line clamps to 1.
        val newSliderValue = speedToSlider(newSpeed.coerceAtLeast(tourSpeedSettings.min.toFloat()))
        // ensure slider value is within min/max span
        binding.tourTypeSlider.value = newSliderValue.coerceIn(binding.tourTypeSlider.valueFrom, binding.tourTypeSlider.valueTo)
    }

    override fun isChecked(): Boolean {
        return binding.tourTypeSliderGroup.visibility == VISIBLE
    }

    override fun setChecked(checked: Boolean) {
        binding.tourTypeSliderGroup.visibility = if (checked) VISIBLE else GONE

        if (checked) {
            binding.tourTypeIcon.imageTintList = ColorStateList.valueOf(primaryColor)
            binding.tourTypeName.typeface = boldTypeface
            binding.tourTypeName.setTextColor(primaryColor)
        } else {
            binding.tourTypeIcon.imageTintList = ColorStateList.valueOf(contentColor)
            binding.tourTypeName.typeface = lightTypeface
            binding.tourTypeName.setTextColor(contentColor)
        }
    }

    /**
     * Returns null, saving nothing, when the superclass has no state.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        return if (superState != null) {
            SavedState(superState).apply {
                checked = this@TourTypeSpeedSelectorView.isChecked
                sliderValue = binding.tourTypeSlider.value
            }
        } else {
            null
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        when (state) {
            is SavedState -> {
                // The raw slider position is restored, not a speed, so it does not depend on the
                // current settings.
                super.onRestoreInstanceState(state.superState)
                isChecked = state.checked
                binding.tourTypeSlider.value = state.sliderValue
            }
            else -> {
                super.onRestoreInstanceState(state)
            }
        }
    }

    override fun toggle() {
        isChecked = !isChecked
    }

    /**
     * Attributes are read by index; a missing tour type attribute yields ordinal 0, HIKING, and an
     * ordinal beyond the enum size throws.
     */
    private fun readAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TourTypeSpeedSelectorView,
            defStyleAttr,
            0
        )
        // index 0: checked state, index 1: tour type ordinal
        isChecked = typedArray.getBoolean(0, false)
        val tourTypeOrdinal = typedArray.getInt(1, 0)
        tourTypeConfig = TourType.values()[tourTypeOrdinal]
        // The TypedArray must be recycled after use.
        typedArray.recycle()
    }

    /**
     * Expresses a speed as a multiple of the initial speed; with initial 4, a speed of 6 gives
     * 1.5.
     */
    private fun speedToFactor(speedValue: Float): Float {
        return (speedValue / tourSpeedSettings.initial).toFloat()
    }

    // Maps speeds up to the initial speed onto [0, 0.5] and speeds above it onto [0.5, 1]
    private fun speedToSlider(speedValue: Float): Float {
        // Square root above initial and square below it; with min 2, initial 4 and max 8, a speed
        // of 6 gives 0.5 + 0.5·√0.5 ≈ 0.854.
        return if (speedValue > tourSpeedSettings.initial) {
            0.5 + 0.5 * (((speedValue - tourSpeedSettings.initial) / (tourSpeedSettings.max - tourSpeedSettings.initial)).pow(0.5))
        } else {
            0.5 * (((speedValue - tourSpeedSettings.min) / (tourSpeedSettings.initial - tourSpeedSettings.min)).pow(2.0))
        }.toFloat()
    }

    /**
     * Inverse of speedToSlider: slider 0.125 gives 2 + √0.25·2 = 3, and 0.854 gives 4 + 0.708²·4 ≈
     * 6 with the same settings.
     */
    private fun sliderToSpeed(sliderValue: Float): Float {
        return if (sliderValue < 0.5) {
            tourSpeedSettings.min + (2.0 * sliderValue).pow(0.5) * (tourSpeedSettings.initial - tourSpeedSettings.min)
        } else {
            tourSpeedSettings.initial + (2 * (sliderValue - 0.5)).pow(2.0) * (tourSpeedSettings.max - tourSpeedSettings.initial)
        }.toFloat()
    }

    private inner class SpeedLabelFormatter internal constructor(
        private val context: Context,
        private val showAlternate: Boolean
    ) : LabelFormatter {
        /**
         * Slider 0.5 maps to the initial speed and so shows factor 1.0; the alternate text uses
         * the metric or imperial setting from UnitSettings.
         */
        override fun getFormattedValue(value: Float): String {
            val speed = sliderToSpeed(value)
            val factor = speedToFactor(speed)
            var result = DistanceFormatter.formatValue(factor, 1)
            if (showAlternate) {
                val metricUnits = UnitSettings.of(context).isMetric
                result += " (" + DistanceFormatter.formatAlternate(context, metricUnits, speed) + ")"
            }
            return result
        }
    }

    /**
     * The default slider value 0.5 corresponds to the initial speed.
     */
    private class SavedState : AbsSavedState {
        var checked = false
        var sliderValue = 0.5f

        constructor(superState: Parcelable) : super(superState)

        constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
            checked = source.readInt() == 1
            sliderValue = source.readFloat()
        }

        /**
         * The checked flag is written as an int and then the slider value as a float; the parcel
         * constructor must read them in that same order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(if (checked) 1 else 0)
            out.writeFloat(sliderValue)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> =
                object : Parcelable.ClassLoaderCreator<SavedState> {
                    override fun createFromParcel(source: Parcel): SavedState {
                        // Without a loader, null is passed through to AbsSavedState.
                        return SavedState(source, null)
                    }

                    override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                        return SavedState(source, loader)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Receives the mapped speed for every slider value change, not the raw slider position.
     */
    interface SpeedChangeListener {
        fun onSpeedChanged(speed: Float)
    }

    /**
     * Declaration order is the ordinal read from the XML attribute, so reordering entries changes
     * which type existing layouts select.
     */
    enum class TourType(val iconRes: Int, val labelRes: Int, val enabled: Boolean = true) {
        HIKING(R.drawable.ic_wandern, R.string.tour_type_label_hiking, false),
        BICYCLE(R.drawable.ic_velo, R.string.tour_type_label_bicycle),
        MOUNTAIN_BIKE(R.drawable.ic_bike, R.string.tour_type_label_mountainbike),
        SKI_TOURING(R.drawable.ic_skitour, R.string.tour_type_label_skitour, false),
        SNOWSHOE(R.drawable.ic_snowshoe, R.string.tour_type_label_snowshoe, false);
    }

    /** The speed the slider shows now. */
    fun getSpeed(): Float = sliderToSpeed(binding.tourTypeSlider.value)
}
