/*
 * Holds a vehicle's extrapolated progress and the time it refers to; advance moves both to a new
 * time at the rate progressRate returns, capping progress at maxExtrapolation.
 */
package app.realtime2

import ch.ubique.priratec.sdk.realtime.model.VehicleTrackingInformation

data class VehiclePositionExtrapolation(var extrapolatedProgress: Double, var extrapolatedTime: Long) {
    fun advance(trackingInfo: VehicleTrackingInformation, now: Long) {
        val progressRate = progressRate(trackingInfo, extrapolatedProgress, extrapolatedTime)

        val deltaTime = now - extrapolatedTime
        extrapolatedProgress = (extrapolatedProgress + progressRate * deltaTime).coerceAtMost(trackingInfo.maxExtrapolation)

        extrapolatedTime = now
    }

}
