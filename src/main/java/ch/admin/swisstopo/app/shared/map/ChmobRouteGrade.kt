/*
 * Three route difficulty grades, ordinals rising from EASY to HARD.
 */
package ch.admin.swisstopo.app.shared.map

enum class ChmobRouteGrade {
    EASY, MEDIUM, HARD
}
