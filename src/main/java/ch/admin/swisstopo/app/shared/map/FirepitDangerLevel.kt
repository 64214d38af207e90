/*
 * Five fire danger levels, ordinals rising from LOW_NONE to VERY_HIGH.
 */
package ch.admin.swisstopo.app.shared.map

enum class FirepitDangerLevel {
    LOW_NONE, MODERATE, CONSIDERABLE, HIGH, VERY_HIGH
}
