/*
 * Fixed set of tour kinds, used by BegleiterTour's type field.
 */
package ch.ubique.begleiter.shared.begleiter

enum class BegleiterTourType {
    HIKE,
    BICYCLE,
    MOUNTAINBIKE,
    RECORDED_TOUR,
    SKI_TOURING,
    SNOWSHOE,
}
