package app.realtime2

import ch.ubique.priratec.sdk.realtime.model.VehicleTrackingInformation

fun progressRate(information: VehicleTrackingInformation, progress: Double, time: Long): Double =
    computeProgressRate(
        information,
        progress,
        time
    )

/**
 * Reported progress carried forward by velocity times the time since referenceTime, clamped to
 * 0..maxExtrapolation. For example, progress 0.2, velocity 0.0001 and 1000 elapsed give 0.3.
 */
fun extrapolate(info: VehicleTrackingInformation, now: Long) = VehiclePositionExtrapolation(
    (info.progress + info.relativeVelocity * (now - info.referenceTime)).coerceIn(
        0.0,
        info.maxExtrapolation
    ), now
)

private fun computeProgressRate(
    info: VehicleTrackingInformation,
    extrapolatedProgress: Double,
    extrapolatedTime: Long
): Double {
    // The chosen rate makes progress reach maxExtrapolation exactly at the time velocity alone
    // would.
    val progressRate = if (info.relativeVelocity <= 0) {
        // no reference point on where the vehicle is going next
        // => static extrapolation from the current point in time
        if (info.progress > extrapolatedProgress) {
            // still behind the reported progress => keep creeping forward slowly
            0.03 / 60
        } else {
            // Already at or ahead of the reported progress, so it stands still rather than
            // overshoot.
            0.0
        }
    } else if (info.progress >= info.maxExtrapolation) {
        // extrapolation is over => no more movement
        0.0
    } else if (extrapolatedProgress >= info.progress && info.referenceTime > extrapolatedTime) {
        // we're still standing still => will keep standing still
        0.0
    } else {
        // time when we've extrapolated as far as we're allowed to:
        val endOfExtrapolationTime =
            info.referenceTime + (info.maxExtrapolation - info.progress) / info.relativeVelocity

        // length of interval over which we want to extrapolate:
        val extrapolationRemaining = endOfExtrapolationTime - extrapolatedTime

        // For example, max 0.8, progress 0.5, velocity 0.001 and referenceTime 1000 give an end at
        // 1300. From 0.6 at 1100, the rate is 0.2 / 200 = 0.001. A deadline already reached would
        // divide by zero or go negative.
        if (extrapolationRemaining <= 0)
            0.0
        else
            (info.maxExtrapolation - extrapolatedProgress) / extrapolationRemaining
    }
    return progressRate
}
