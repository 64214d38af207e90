/*
 * Matches WorkSpecs whose required network type is exactly CONNECTED, and judges them from a
 * tracked ConstraintsState.
 */
package app.constraints2

import constraints.ConstraintsState
import model.WorkSpec
import trackers.ConstraintTracker
import work.NetworkType

class NetworkConnectedController(tracker: ConstraintTracker<ConstraintsState>) :
    ConstraintController<ConstraintsState>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType === NetworkType.CONNECTED
    }

    override fun isConstrained(
        /**
         * In order to determine if we are constrained, examine
         * [ConstraintsState.allConstraintsMet] and [ConstraintsState.connected].
         */
        value: ConstraintsState
    ): Boolean {
        // Constrained unless both flags are true: allConstraintsMet true with connected false
        // gives false || true = true, so the base class reports the constraint not met.
        return !value.allConstraintsMet || !value.connected
    }
}
