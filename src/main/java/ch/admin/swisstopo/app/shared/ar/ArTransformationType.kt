/*
 * Lists the three kinds of transformation an AR transformation object can carry.
 */
package ch.admin.swisstopo.app.shared.ar

enum class ArTransformationType {
    ROTATION,
    TRANSLATION,
    SCALING
}
