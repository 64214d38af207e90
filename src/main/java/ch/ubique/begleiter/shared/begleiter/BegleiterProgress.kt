/*
 * Returned by Begleiter.getProgress, with each field filled in by native code.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterProgress(var routepointIndex: Long,
                             var relativeProgress: Double,
                             var metersIntoTour: Double)
