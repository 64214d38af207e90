/*
 * Shows the current Begleiter estimate as a cockpit panel with distance, ascent, descent, time to
 * arrival and arrival clock time. Callers push data through updateEstimate, which stores the
 * estimate and a state and then redraws through refresh. refresh formats each value with
 * DistanceFormatter and splits number from unit with setValueAndUnit. The panel is hidden while no
 * estimate has been stored, and the state decides the arrival line and which views are enabled or
 * selected.
 */
package ch.admin.swisstopo.begleiter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ch.admin.swisstopo.R
import ch.ubique.begleiter.shared.begleiter.BegleiterEstimate
import app.ui.binding.CockpitViewBinding
import app.util2.UnitFormatter as DistanceFormatter
import app.storage.AppPreferences
import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.math.max

class BegleiterCockpitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val binding: CockpitViewBinding = CockpitViewBinding.inflate(LayoutInflater.from(context), this)
    private val settings: AppPreferences = AppPreferences.getInstance(context)

    private var estimate: BegleiterEstimate? = null
    private var state: State = State.ACTIVE

    enum class State {
        ACTIVE, FINISHED, DISABLED
    }

    /**
     * A disabled update keeps the previous estimate, so the panel stays visible if one was stored
     * before. Disabled wins over finished when both flags are set.
     */
    fun updateEstimate(estimate: BegleiterEstimate?, isDisabled: Boolean, isFinished: Boolean) {
        if (!isDisabled) {
            this.estimate = estimate
        }
        state = when {
            isDisabled -> State.DISABLED
            isFinished -> State.FINISHED
            else -> State.ACTIVE
        }
        refresh()
    }

    private fun refresh() {
        // Visibility follows only the stored estimate; the enabled and selected flags at the end
        // are still applied while the panel is hidden.
        visibility = if (estimate != null) VISIBLE else GONE
        val estimate = estimate
        if (estimate != null) {
            // Unit mode is read on every refresh, so a preference change shows on the next update.
            val metric = settings.isMetricMode
            // Negative distances are clamped to zero before formatting.
            val distanceStr = DistanceFormatter.formatDistance(context, max(0.0, estimate.distance), metric = metric)
            val ascentStr = DistanceFormatter.formatElevation(context, estimate.ascent, metric)
            val descentStr = DistanceFormatter.formatElevation(context, estimate.descent, metric)
            val tta = DistanceFormatter.formatDuration(context, estimate.duration)
            setValueAndUnit(distanceStr, binding.begleiterCockpitDistance, binding.begleiterCockpitDistanceUnit)
            setValueAndUnit(ascentStr, binding.begleiterCockpitAscent, binding.begleiterCockpitAscentUnit)
            setValueAndUnit(descentStr, binding.begleiterCockpitDescent, binding.begleiterCockpitDescentUnit)
            binding.begleiterCockpitTimeToArrival.text = tta

            when (state) {
                State.ACTIVE -> {
                    binding.begleiterCockpitArrivalTimeIcon.visibility = View.VISIBLE
                    // Arrival is now plus the estimated duration in seconds; for example, 14:00
                    // plus 5400 shows 15:30.
                    val arrivalTime = GregorianCalendar.getInstance()
                    arrivalTime.add(Calendar.SECOND, estimate.duration.toInt())
                    binding.begleiterCockpitArrivalTime.text = DistanceFormatter.formatClockTime(arrivalTime.timeInMillis)
                }
                State.FINISHED -> {
                    binding.begleiterCockpitArrivalTimeIcon.visibility = GONE
                    binding.begleiterCockpitArrivalTime.text = context.getString(R.string.begleiter_is_finished_time_label)
                }
                State.DISABLED -> {
                    binding.begleiterCockpitArrivalTimeIcon.visibility = GONE
                    // Only the value views are dashed, and the unit views keep the units set
                    // above, so these lines must run after setValueAndUnit.
                    binding.begleiterCockpitArrivalTime.text = "?"
                    binding.begleiterCockpitDistance.text = "-"
                    binding.begleiterCockpitAscent.text = "-"
                    binding.begleiterCockpitDescent.text = "-"
                    binding.begleiterCockpitTimeToArrival.text = "-"
                }
            }
        }
        // The panel is highlighted only while active and enabled unless disabled, so a finished
        // panel is enabled but not selected.
        binding.begleiterCockpitWaypointIcon.isSelected = (state == State.ACTIVE)
        binding.begleiterCockpitTitle.isSelected = (state == State.ACTIVE)
        binding.begleiterCockpitWaypointIcon.isEnabled = state != State.DISABLED
        binding.begleiterCockpitTitle.isEnabled = state != State.DISABLED
        binding.begleiterCockpitArrivalTimeIcon.isEnabled = state != State.DISABLED
        binding.begleiterCockpitArrivalTime.isEnabled = state != State.DISABLED
        binding.begleiterCockpitEstimatesContainer.isEnabled = state != State.DISABLED
    }

    // Splits a formatted value such as "1.2 km" into its number and unit parts
    private fun setValueAndUnit(text: String, valueView: TextView, unitView: TextView, spaceCharacter: String = " ") {
        // The value view takes the text before the first space and the unit view the text after
        // the last. With no space, both views get the whole text, and middle parts are dropped, so
        // "1 234 m" shows "1" and "m".
        valueView.text = text.split(spaceCharacter).first()
        unitView.text = text.split(spaceCharacter).last()
    }
}
