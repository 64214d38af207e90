/*
 * Names the seven tour kinds that TourDetail and TourOverview store in type.
 */
package ch.admin.swisstopo.app.shared.database

enum class TourType {
    HIKE,
    BICYCLE,
    MOUNTAINBIKE,
    RECORDED_TOUR,
    SKI_TOURING,
    SNOWSHOE,
    WINTER_HIKE,
}
