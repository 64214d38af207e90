/*
 * Serializable value pairing a Float rotation angle with an ArVector3d axis.
 */
package ch.admin.swisstopo.app.shared.ar

import java.io.Serializable

data class ArAngleAxis (
    val angle: Float,
    val axis: ArVector3d,
) : Serializable {
}
