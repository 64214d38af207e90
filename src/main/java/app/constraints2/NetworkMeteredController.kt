package app.constraints2

import constraints.ConstraintsState
import model.WorkSpec
import trackers.ConstraintTracker
import work.Logger
import work.NetworkType

class NetworkMeteredController(tracker: ConstraintTracker<ConstraintsState>) :
    ConstraintController<ConstraintsState>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        // Only work asking for NetworkType.METERED is tracked, and the enum constant is compared
        // by identity.
        return workSpec.constraints.requiredNetworkType === NetworkType.METERED
    }

    override fun isConstrained(
        /**
         * Similar to how we handle NetworkUnmetered, but the semantics are flipped. In order to determine
         * if we match the NetworkMetered constraint, we examine the [ConstraintsState.allConstraintsMet]
         * and [ConstraintsState.unmetered].
         */
        value: ConstraintsState
    ): Boolean {
        // The work is blocked when allConstraintsMet is false or unmetered is false. Only both
        // true let it run.
        return !value.allConstraintsMet || !value.unmetered
    }

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
