// The records ArQuaternion, ArTranslation and ArVector2d (djinni records of the app's shared code).
package ch.admin.swisstopo.app.shared.ar

import java.io.Serializable

data class ArQuaternion(val w: Float, val x: Float, val y: Float, val z: Float) : Serializable

data class ArTranslation(val x: Float, val y: Float, val z: Float) : Serializable

data class ArVector2d(val x: Float, val y: Float) : Serializable
