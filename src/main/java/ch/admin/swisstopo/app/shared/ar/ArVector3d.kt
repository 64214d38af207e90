/*
 * Serializable immutable triple of float x, y and z components.
 */
package ch.admin.swisstopo.app.shared.ar

import java.io.Serializable

data class ArVector3d(val x: Float, val y: Float, val z: Float) : Serializable
