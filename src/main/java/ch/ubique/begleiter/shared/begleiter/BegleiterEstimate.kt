package ch.ubique.begleiter.shared.begleiter

/**
 * Estimate for the distance, duration, ascent and descent, either of the tour or a part of it.
 */
data class BegleiterEstimate(var distance: Double,
                             var duration: Double,
                             var ascent: Double,
                             var descent: Double)
