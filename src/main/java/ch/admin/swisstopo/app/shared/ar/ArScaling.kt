/*
 * Serializable wrapper holding one float scaling value for AR content.
 */
package ch.admin.swisstopo.app.shared.ar

import java.io.Serializable

data class ArScaling(val value: Float) : Serializable
