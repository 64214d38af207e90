package app.constraints2

import constraints.ConstraintListener
import model.WorkSpec
import trackers.ConstraintTracker

/**
 * [ConstraintController] implementations keep track of all [WorkSpec]s that make use of a
 * specific constraint. Controllers use state changes from the [ConstraintTracker] to determine
 * what calls to make to a [ConstraintCallback].
 *
 * @param T The desired type of constraint.
 */
abstract class ConstraintController<T>(val tracker: ConstraintTracker<T>) :
    ConstraintListener<T> {
    /**
     * replace rebuilds matchingWorkSpecs and matchingIds together, so both hold the same work in
     * the same order.
     */
    private val matchingWorkSpecs: MutableList<WorkSpec> = ArrayList()
    private val matchingIds: MutableList<String> = ArrayList()
    /**
     * Null until the tracker delivers its first value. Until then, updateCallback reports the
     * constraint as not met.
     */
    private var currentValue: T? = null
    private var callback: ConstraintCallback? = null

    /**
     * Determines if this constraint applies to the current [WorkSpec].
     *
     * @param workSpec A [WorkSpec]
     * @return `true` if the constraint is applied to this [WorkSpec]
     */
    public abstract fun hasConstraint(workSpec: WorkSpec): Boolean
    /**
     * Returns true when the given value keeps matching work from running.
     */
    public abstract fun isConstrained(value: T): Boolean

    /**
     * Updates the set of constrained [WorkSpec]s based on new inputs.
     *
     * @param workSpecs The set of [WorkSpec]s that needs to be scheduled and tracked by this
     * controller.
     */
    public fun replace(workSpecs: Iterable<WorkSpec>) {
        matchingWorkSpecs.clear()
        matchingIds.clear()

        for (workSpec: WorkSpec in workSpecs) {
            if (hasConstraint(workSpec)) {
                matchingWorkSpecs.add(workSpec)
            }
        }

        for (workSpec: WorkSpec in matchingWorkSpecs) {
            matchingIds.add(workSpec.id)
        }

        // This listens to the tracker only while some work uses this constraint. With no matches
        // left, the listener is dropped.
        if (matchingWorkSpecs.isEmpty()) {
            // The current set of WorkSpecs is empty.
            tracker.removeListener(this)
        } else {
            tracker.addListener(this)
        }

        // The state is sent again even when the value is unchanged, so the callback learns the new
        // set of work.
        updateCallback(callback, currentValue)
    }

    /**
     * Resets the controller and stops listening for state changes.
     */
    public fun reset() {
        // The tracker is only detached when there were matches, because replace already removes
        // the listener when the set is empty.
        if (!matchingWorkSpecs.isEmpty()) {
            matchingWorkSpecs.clear()
            matchingIds.clear()
            // Removes itself from the tracker's listeners.
            tracker.removeListener(this)
        }
    }

    /**
     * Sets the callback and, if it changed, immediately notifies it of the current state.
     *
     * @param callback The [ConstraintCallback] to notify, or `null` to remove the current callback.
     */
    public fun setCallback(callback: ConstraintCallback?) {
        // This compares by identity, so setting the same callback again sends no extra
        // notification.
        if (this.callback !== callback) {
            this.callback = callback
            updateCallback(callback, currentValue)
        }
    }

    override fun onChanged(newValue: T) {
        // The value is stored before notifying, so isWorkSpecConstrained agrees with what the
        // callback was just told.
        currentValue = newValue
        updateCallback(callback, currentValue)
    }

    /**
     * @return `true` if the WorkSpec is both matching and constrained.
     */
    public fun isWorkSpecConstrained(workSpecId: String): Boolean {
        // Returns false before the first tracker value, even for an id that matches.
        val value = currentValue
        return value != null && isConstrained(value) && matchingIds.contains(
            workSpecId
        )
    }

    private fun updateCallback(
        callback: ConstraintController.ConstraintCallback?,
        value: T?
    ) {
        // There is nothing to report without matching work or a callback. A missing value counts
        // as not met.
        if (matchingWorkSpecs.isEmpty() || callback == null) {
            // Do nothing.
        } else if (value == null || isConstrained(value)) {
            callback.onConstraintNotMet(matchingWorkSpecs)
        } else {
            callback.onConstraintMet(matchingWorkSpecs)
        }
    }

    /**
     * Callback for receiving constraint-state updates.
     */
    interface ConstraintCallback {
        /**
         * Called when the constraint of the given [WorkSpec]s has been met.
         *
         * @param workSpecs The [WorkSpec]s whose constraint has just become fulfilled
         */
        fun onConstraintMet(workSpecs: List<WorkSpec>)

        /**
         * Called when the constraint of the given [WorkSpec]s is no longer met.
         *
         * @param workSpecs The [WorkSpec]s that now have unmet constraints.
         */
        fun onConstraintNotMet(workSpecs: List<WorkSpec>)
    }
}
