/*
 * Matches WorkSpecs that need an unmetered network, plus TEMPORARILY_UNMETERED ones on API level R
 * and up, and decides their constraint from a tracked ConstraintsState.
 */
package app.constraints2

import android.os.Build
import constraints.ConstraintsState
import model.WorkSpec
import trackers.ConstraintTracker
import work.NetworkType

class NetworkUnmeteredController(tracker: ConstraintTracker<ConstraintsState>) :
    ConstraintController<ConstraintsState>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        val requiredNetworkType: NetworkType = workSpec.constraints.requiredNetworkType
        // && binds tighter than ||, so the SDK check guards only the TEMPORARILY_UNMETERED case;
        // below R such WorkSpecs are left out of this controller's list.
        return ((requiredNetworkType === NetworkType.UNMETERED)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && (requiredNetworkType === NetworkType.TEMPORARILY_UNMETERED))
    }

    override fun isConstrained(
        /**
         * In order to determine if we match the NetworkUnmetered constraint, we examine the
         * [ConstraintsState.allConstraintsMet] and [ConstraintsState.unmetered].
         */
        value: ConstraintsState
    ): Boolean {
        return !value.allConstraintsMet || value.unmetered
    }
}
