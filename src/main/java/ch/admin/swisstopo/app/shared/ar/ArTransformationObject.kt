/*
 * Holds one AR transformation: its kind plus optional rotation, translation and scaling values.
 */
package ch.admin.swisstopo.app.shared.ar

import java.io.Serializable

data class ArTransformationObject(
    val type: ArTransformationType,
    val rotation: ArQuaternion?,
    val translation: ArTranslation?,
    val scaling: ArScaling?
) : Serializable
