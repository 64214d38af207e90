/*
 * Selects WorkSpecs that require device idle; a false tracked Boolean marks them constrained, and
 * true lets their constraint be met.
 */
package app.constraints2

import model.WorkSpec
import trackers.ConstraintTracker

class IdleController(tracker: ConstraintTracker<Boolean>) :
    ConstraintController<Boolean>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresDeviceIdle()
    }

    override fun isConstrained(value: Boolean): Boolean {
        return !value
    }
}
