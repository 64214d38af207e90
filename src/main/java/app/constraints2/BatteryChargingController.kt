/*
 * Selects WorkSpecs that require charging and reports them constrained whenever the tracked
 * Boolean is false; true means the constraint is met.
 */
package app.constraints2

import model.WorkSpec
import trackers.BatteryChargingTracker

class BatteryChargingController(tracker: BatteryChargingTracker) :
    ConstraintController<Boolean>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresCharging()
    }

    override fun isConstrained(value: Boolean): Boolean {
        return !value
    }
}
